/*
 * Stores login credentials, user profile fields and a first-login flag in three private
 * SharedPreferences files: login_info, user_info and misc_info. Each save opens an editor, writes
 * its keys and calls commit. Each load reads the same keys with defaults of an empty string, 0 or
 * false. A load returns null when its identifying key, mobile or uid, is empty. A save and its
 * matching load must use the same key names, so a renamed key has to change in both places.
 * LoginManager saves both records on success and clears user info on failure.
 */
package com.taldaza.autocar.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.model.Session;

public class PreferenceHelper {

	
	/**
	 * 保存登录信息
	 * @param context
	 * @param mobile
	 * @param password
	 * @param autoLogin
	 */
	public static void saveLogin(Context context,String mobile,String password,boolean autoLogin)
	{
		// Overwrites all three login keys; savePassword updates only the password key in the same
		// file.
		SharedPreferences share = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putBoolean("isautologin", autoLogin);//保存登录
		editor.putString("mobile", mobile);//保存手机号
		editor.putString("password", password);//保存密码
		// commit writes synchronously and returns only after the values are stored.
		editor.commit();
	}
	
	
	public static void saveUserInfo(Context context,UserInfo info)
	{
		// uid is taken from userId, which LoginManager copies from the request tag; loadUserInfo
		// treats an empty uid as no saved user.
		SharedPreferences share = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putString("mobile", info.phone);//手机号
		editor.putString("addtime", info.addTime);//注册时间
		editor.putString("headimg", info.headImg);//头像地址
		editor.putString("shopid", info.shopId);//所属4s ID
		editor.putInt("score", info.score);//总得分
		editor.putString("nickname", info.nickname);//昵称
		editor.putString("cartype", info.carType);//拥有车型名称
		editor.putString("subid", info.subId);//拥有车型ID
		editor.putString("areaid", info.areaId);//区域ID
		editor.putString("areaname", info.areaName);//区域名称
		editor.putString("sex", info.sex);//性别
		editor.putString("uid", info.userId);//UID
		editor.commit();
	}
	
	/**
	 * check is first login
	 * @param context
	 * @return
	 */
	public static boolean isFirstLogin(Context context)
	{
		boolean isFirst = false;
		SharedPreferences share = context.getSharedPreferences("misc_info", Context.MODE_PRIVATE);
		// Defaults to false, so a fresh install reports not first login until setFirstLogin(true)
		// is called.
		isFirst = share.getBoolean("isfirstlogin", false);
		return isFirst;
	}
	
	/**
	 * set first login 
	 * @param context
	 */
	public static void setFirstLogin(Context context,boolean isFirstLogin)
	{
		SharedPreferences share = context.getSharedPreferences("misc_info", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putBoolean("isfirstlogin", isFirstLogin);//是否为首次登录
		editor.commit();
	}
	
	public static void savePassword(Context context,String password)
	{
		SharedPreferences share = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.putString("password", password);//保存密码
		editor.commit();
	}
	
	/**
	 * 读取本地的登录信息
	 * @param context
	 * @return
	 */
	public static Session loadLogin(Context context)
	{
		Session session = new Session();
		SharedPreferences share = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		session.autoLogin = share.getBoolean("isautologin", false);
		session.mobile = share.getString("mobile", "");
		session.password = share.getString("password", "");
		// An empty or missing mobile means no saved login, and null is returned even if a password
		// or auto-login flag is stored.
		if(TextUtils.isEmpty(session.mobile))
		{
			return null;
		}else{
			return session;
		}
	}
	
	/**
	 * 读取本地的用户信息
	 * @param context
	 * @return
	 */
	public static UserInfo loadUserInfo(Context context)
	{
		UserInfo info = new UserInfo();
		SharedPreferences share = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		info.phone = share.getString("mobile", "");
		info.addTime = share.getString("addtime", "");
		info.headImg = share.getString("headimg", "");
		info.shopId = share.getString("shopid", "");
		// A missing score reads as 0, while every string field falls back to an empty string.
		info.score = share.getInt("score", 0);
		info.nickname = share.getString("nickname", "");
		info.carType = share.getString("cartype", "");
		info.subId = share.getString("subid", "");
		info.areaId = share.getString("areaid", "");
		info.areaName = share.getString("areaname", "");
		info.sex = share.getString("sex", "");
		info.userId = share.getString("uid", "");
		
		// Only uid decides whether a profile exists; the other fields may be empty.
		if(TextUtils.isEmpty(info.userId))
		{
			return null;
		}else{
			return info;
		}
	}
	
	/**
	 * 清除登录信息
	 * @param context
	 */
	public static void clearLogin(Context context)
	{
		SharedPreferences share = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		// Removes every key in login_info, including the auto-login flag; user_info is left as it
		// is.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 清除用户信息
	 * @param context
	 */
	public static void clearUserInfo(Context context)
	{
		// Clears profile data only, so the saved mobile and password in login_info survive the
		// failures that LoginManager handles with this call.
		SharedPreferences share = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		Editor editor = share.edit();
		editor.clear();
		editor.commit();
	}
}
