/*
 * The special-offer home answer: a brand list and an item list, both empty until filled.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class SpecialHomeResult extends ApiResult {
	public ArrayList<SpecialBrand> brands = new ArrayList<SpecialBrand>();
	public ArrayList<SpecialItem> items = new ArrayList<SpecialItem>();
}
