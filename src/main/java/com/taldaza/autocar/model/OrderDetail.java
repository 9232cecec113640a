/*
 * One order's full detail, every field a string, including statusText and description.
 */
package com.taldaza.autocar.model;

public class OrderDetail extends ApiResult {
	public String id, orderId, giftId, userId, points, buyNum, orderStatus, exchangeTime, giftTypeId, useStartTime,
			useEndTime, checkInTime, name, needPay, startTime, endTime, imageUrl, allDay, isTime, statusText, description;
}
