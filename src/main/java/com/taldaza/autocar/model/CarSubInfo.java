/*
 * Sub-brand summary answer: title, subtitle, image and further string fields.
 */
package com.taldaza.autocar.model;

public class CarSubInfo extends ApiResult {
	public String subId, imageUrl, styleList, title, bid, marketReport, subtitle, classId, imageCount, marketPrice;
	public String secondaryInfo;
}
