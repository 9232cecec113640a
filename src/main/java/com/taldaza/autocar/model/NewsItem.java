/*
 * One picture entry: an id and several image strings.
 */
package com.taldaza.autocar.model;

public class NewsItem {
	public String photoId, imgSmall, img640, img340, imgNoWater;
}
