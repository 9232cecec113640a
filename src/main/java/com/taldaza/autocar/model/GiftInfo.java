/*
 * One gift's detail: string fields, an integer picture count, a list of time slots and a map from
 * date string to flag.
 */
package com.taldaza.autocar.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class GiftInfo extends ApiResult {
	public String id, giftTypeId, name, startTime, endTime, totalNum, maxCount, description, needPay, createTime, isHot,
			imageUrl, price, isTime, requireDate;
	public int pictureCount;
	public ArrayList<GiftTimeSlot> timeSlots = new ArrayList<GiftTimeSlot>();
	public HashMap<String, Boolean> reqDates = new HashMap<String, Boolean>();

	/**
	 * GiftTimeSlot is a non-static inner class, so each slot is tied to a GiftInfo.
	 */
	public class GiftTimeSlot implements Serializable {
		public String startTime, endTime, lastNum, day;
	}
}
