/*
 * One series row, every field including clicks kept as a string.
 */
package com.taldaza.autocar.model;

public class SeriesItem {
	public String subId, bid, cname, clicks, focusImgLists, priceRange;
}
