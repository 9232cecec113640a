package com.taldaza.autocar.model;

public class ApiResponse2 extends ApiResponse {
	public String mobile, codeNum;
}
