/*
 * Gift items plus FindSubItem entries; FindSubItem is inner, so each needs an enclosing
 * FindResult.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class FindResult extends ApiResult {
	public ArrayList<GiftItem> gifts = new ArrayList<GiftItem>();
	public ArrayList<FindSubItem> subItems = new ArrayList<FindSubItem>();

	public class FindSubItem {
		public String id, title, createTime, isTime, imageUrl;
	}
}
