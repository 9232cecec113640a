/*
 * A list of ShopItem rows; ShopItem is inner, needing an enclosing instance.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class ShopListResult extends ApiResult {
	public ArrayList<ShopItem> shops = new ArrayList<ShopItem>();

	public class ShopItem {
		public String name, shopId, area, phone;
	}
}
