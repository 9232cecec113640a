/*
 * A list answer holding PayInfo entries, empty until filled.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class ScoreListResult extends ApiResult {
	public ArrayList<PayInfo> items = new ArrayList<PayInfo>();
}
