/*
 * One gift row: ids, name and an image URL, as strings.
 */
package com.taldaza.autocar.model;

public class GiftItem {
	public String giftId, giftTypeId, name, imageUrl;
}
