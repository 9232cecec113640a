/*
 * One car row of a special-offer list, every field a string.
 */
package com.taldaza.autocar.model;

public class CarItem {
	public String id, name, originalPrice, price, used, tag, mileage, imageUrl, carId, intro;
}
