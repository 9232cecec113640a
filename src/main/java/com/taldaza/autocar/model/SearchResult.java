/*
 * A page of SeriesItem results with total and page count.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class SearchResult extends ApiResult {
	public ArrayList<SeriesItem> cars = new ArrayList<SeriesItem>();
	public int total, pageCount;
}
