/*
 * A list answer kept as raw string maps, one map per item.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;
import java.util.HashMap;

public class CarListResponse extends ApiResult {
	public ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
}
