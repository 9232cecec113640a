/*
 * The common result fields plus amount, codeId and uid as strings.
 */
package com.taldaza.autocar.model;

public class ApiResponse extends ApiResult {
	public String amount, codeId, uid;
}
