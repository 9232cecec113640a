/*
 * An ApiResponse that adds a mobile string and a codeNum string.
 */
package com.taldaza.autocar.model;

public class AccountResult extends ApiResponse {
	public String mobile, codeNum;
}
