/*
 * A page of NewsItem entries with total, page count and current page.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class PictureListData extends ApiResult {
	public ArrayList<NewsItem> items = new ArrayList<NewsItem>();
	public int total, totalPages, currentPage;
}
