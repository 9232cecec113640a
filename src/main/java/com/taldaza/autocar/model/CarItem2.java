package com.taldaza.autocar.model;

public class CarItem2 {
	public String subId, bid, cname, clicks, focusImgLists, priceRange;
}
