/*
 * One order row; OrderAdapter shows giftName, payNum, statusText and the image at coverUrl.
 */
package com.taldaza.autocar.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {
	public String id, orderId, giftId, userId, payNum, buyNum, status, createTime, giftTypeId, useStartTime, useEndTime,
			orderDay, giftName, needPay, startTime, endTime, coverUrl, allDay, isTime, statusText;
}
