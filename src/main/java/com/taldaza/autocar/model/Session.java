/*
 * Login state: user fields, a stored password and an autoLogin flag.
 */
package com.taldaza.autocar.model;

public class Session extends ApiResult {
	public String nickname, uid, areaId, carType, mobile, password;
	public boolean autoLogin;
}
