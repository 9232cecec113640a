/*
 * A list answer holding CarItem rows, empty until filled.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class SpecialListResult extends ApiResult {
	public ArrayList<CarItem> cars = new ArrayList<CarItem>();
}
