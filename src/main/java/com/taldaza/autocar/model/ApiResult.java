/*
 * Serializable base of the parsed answers; MyServerActivity treats status 0 as success.
 */
package com.taldaza.autocar.model;

import java.io.Serializable;

public class ApiResult implements Serializable {
	public int status;
	public String msg;
	public int code;
	public String message;
}
