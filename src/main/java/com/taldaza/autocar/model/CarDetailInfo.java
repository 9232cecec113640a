/*
 * One car's detail answer, all fields strings; OverviewFragment's click listeners read carName and
 * sId.
 */
package com.taldaza.autocar.model;

public class CarDetailInfo extends ApiResult {
	public String id, bid, subId, carId, carType, runNum, summary, description, carStatus, createTime, price, dealerPrice,
			imageUrl, brandName, subName, carName, carTypeMsg, sId, styleList, imageCount;
	public String engine, attribute, configuration, yearText, usedInfo, subtitle;
}
