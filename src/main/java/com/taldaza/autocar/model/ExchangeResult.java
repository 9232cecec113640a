/*
 * An answer that adds only an orderId to the common fields.
 */
package com.taldaza.autocar.model;

public class ExchangeResult extends ApiResult {
	public String orderId;
}
