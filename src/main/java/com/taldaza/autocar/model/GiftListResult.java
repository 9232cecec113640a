/*
 * A list answer holding GiftItem rows, empty until filled.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class GiftListResult extends ApiResult {
	public ArrayList<GiftItem> items = new ArrayList<GiftItem>();
}
