package com.taldaza.autocar.model;

public class CarSubInfo extends ApiResult {
	public String subId, imageUrl, styleList, title, bid, extraInfo, subtitle, classId, imageCount, primaryInfo;
	public String secondaryInfo;
}
