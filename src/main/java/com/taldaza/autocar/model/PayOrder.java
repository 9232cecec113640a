/*
 * An answer with amount, totalFee, uid, orderId and payParams as strings.
 */
package com.taldaza.autocar.model;

public class PayOrder extends ApiResult {
	public String amount, totalFee, uid, orderId, payParams;
}
