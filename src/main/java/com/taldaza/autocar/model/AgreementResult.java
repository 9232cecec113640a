/*
 * An answer that adds one content string to the common fields.
 */
package com.taldaza.autocar.model;

public class AgreementResult extends ApiResult {
	public String content;
}
