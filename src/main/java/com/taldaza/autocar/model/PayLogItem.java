/*
 * One log row: six string fields and two integer fields.
 */
package com.taldaza.autocar.model;

public class PayLogItem {
	public String orderId, amount, chargeType, time, points, price;
	public int notified, status;
}
