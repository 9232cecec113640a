/*
 * Seven string fields on top of the common ApiResult fields.
 */
package com.taldaza.autocar.model;

public class PayCheckResult extends ApiResult {
	public String points, chargeType, payTime, notify, amount, uid, orderNo;
}
