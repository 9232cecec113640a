/*
 * The user's profile; MyServerActivity reads userId, and score is an integer.
 */
package com.taldaza.autocar.model;

public class UserInfo extends ApiResult {
	public String nickname, sex, areaId, areaName, carType, subId, phone, headImg, shopId, addTime, useStep, userId;
	public int score;
}
