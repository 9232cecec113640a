/*
 * Filter page data: price and style options, hot and recommended car models, and a flat items list
 * of mixed types with section positions and section titles keyed by integer.
 */
package com.taldaza.autocar.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CarFilterData extends ApiResult {
	public ArrayList<FilterOption> prices = new ArrayList<FilterOption>();
	public ArrayList<FilterOption> carStyles = new ArrayList<FilterOption>();
	public ArrayList<CarModel> hotCars = new ArrayList<CarModel>();
	public ArrayList<CarModel> recommendCars = new ArrayList<CarModel>();
	public ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
	public ArrayList<Object> items = new ArrayList<Object>();
	public HashMap<Integer, String> sectionTitles = new HashMap<Integer, String>();

	/**
	 * CarModel and FilterOption are inner, not static, so each instance belongs to an enclosing
	 * CarFilterData.
	 */
	public class CarModel implements Serializable {
		public String name, bid, imageUrl, subId, gid;
	}

	public class FilterOption implements Serializable {
		public String key, name;
	}
}
