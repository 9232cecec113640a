/*
 * The order list split in two: unused orders and used orders.
 */
package com.taldaza.autocar.model;

import java.util.ArrayList;

public class OrderListResult extends ApiResult {
	public ArrayList<OrderInfo> unusedOrders = new ArrayList<OrderInfo>();
	public ArrayList<OrderInfo> usedOrders = new ArrayList<OrderInfo>();
}
