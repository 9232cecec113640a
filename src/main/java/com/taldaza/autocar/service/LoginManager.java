/*
 * Runs a login flow as a singleton ApiCallback. login stores the caller's credentials and
 * listener, then sends a login request. A Session with code 0 saves the credentials and then
 * starts a user-info request and a push device-binding request for the returned uid. All three
 * requests report to the same callback methods, which tell them apart by request code. A user-info
 * reply with code 0 is saved and handed to the listener; login or user-info failures clear stored
 * user info and report an error, while binding results are ignored. State lives in fields, so each
 * call replaces the previous call's listener and credentials.
 */
package com.taldaza.autocar.service;

import android.content.Context;
import android.net.Uri;

import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.model.ApiResult;
import com.taldaza.autocar.model.Session;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;
import com.umeng.message.PushAgent;

public class LoginManager implements ApiCallback {

	public static interface LoginCallback {
		void onUserInfo(UserInfo info);
		
		void onError(String msg);
	}
	
	/**
	 * These three codes route replies in the shared callbacks, so they must stay distinct.
	 */
	private static final int TASK_LOGIN = 13;
	private static final int TASK_GET_USER = 14;
	private static final int TASK_BIND_DEVICE = 38;
	
	private static LoginManager INSTANCE;
	private Context context;
	private boolean autoLogin;
	private String mobile = "13800000000";
	private String password = "YOUR_PASSWORD";
	private LoginCallback listener;
	
	private LoginManager()
	{}
	
	/**
	 * Creates the single instance on the first call.
	 */
	public static LoginManager getInstance()
	{
		if(INSTANCE== null){
			INSTANCE = new LoginManager();
		}
		return INSTANCE;
	}
	
	/**
	 * Replaces context, listener and credentials for the whole manager; onSuccess later copies the
	 * stored mobile and password onto the session.
	 */
	public void login(Context context, String mobile, String password, boolean autoLogin,LoginCallback listener)
	{
		this.context = context;
		this.autoLogin = autoLogin;
		this.listener = listener;
		this.mobile = mobile;
		this.password = password;
		requestLogin(mobile, password);
	}
	
	/**
	 * 发起登陆请求
	 * @param mobile
	 * @param password
	 */
	private void requestLogin(String mobile,String password)
	{
		// Both values are URI-encoded, so characters like & or + in a password keep the query
		// intact.
		String url = String.format("http://api.example/app/api/?c=user&a=login&mobile=%s&passwd=%s", Uri.encode(mobile), Uri.encode(password));
		ApiRequest request = new ApiRequest(context, this);
		request.setRequestCode(TASK_LOGIN);
		request.execute(context, url, TASK_LOGIN, "", 1);
	}
	
	
	/**
	 * load user info from server
	 * @param context
	 * @param uid
	 */
	public void loadUser(Context context, String uid)
	{
		// With the listener cleared, a reply is only saved to preferences and reported to no one;
		// autoLogin and the stored credentials are left as they were.
		this.context = context; 
		this.listener = null;
		requestUserInfo(uid);
	}
	
	/**
	 * request user info
	 * @param uid
	 */
	private void requestUserInfo(String uid)
	{
		String url = String.format("http://api.example/app/api/?c=user&a=getuser&uid=%s", uid);
		ApiRequest request = new ApiRequest(context, this);
		// The uid rides along as the tag, so onSuccess can copy it into the returned UserInfo's
		// userId.
		request.setTag(uid);
		request.setRequestCode(TASK_GET_USER);
		request.execute(context, url, TASK_GET_USER, "", 1);
	}
	
	
	/**
	 * bind device
	 * @param uid
	 */
	private void bindDevice(String uid)
	{
		// Uses the push SDK registration id as the device id sent to the server.
		PushAgent mPushAgent = PushAgent.getInstance(context);
		String did = mPushAgent.getRegistrationId();//设备ID
		String url = String.format("http://api.example/app/api/?c=push&a=userdid&uid=%s&devicetype=android&did=%s", uid,did);
		ApiRequest request = new ApiRequest(context, this);
		request.setTag(uid);
		request.setRequestCode(TASK_BIND_DEVICE);
		request.execute(context, url, TASK_BIND_DEVICE, "", 1);
	}
	
	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		// onFailure checks the request's own code, while onError checks the task argument; both
		// return early for binding requests, so a failed bind never clears stored user info.
		if(request.getRequestCode() == TASK_BIND_DEVICE) return;
		PreferenceHelper.clearUserInfo(context);
		if(listener != null)
		{
			listener.onError("网络连接异常");
		}
	}

	@Override
	public void onError(ApiRequest request, int task) {
		if(task == TASK_BIND_DEVICE) return;
		PreferenceHelper.clearUserInfo(context);
		if(listener != null)
		{
			listener.onError("登录失败");
		}
	}

	@Override
	public void onSuccess(ApiRequest request, Object result, int task) {
		if(task== TASK_LOGIN){
			if(result instanceof Session){
				Session session = (Session) result;
				if(session.code == 0)
				{
					// The values passed to login are copied onto the session before saving.
					// autoLogin can only switch the session flag on; when it is false, the
					// session's own flag is saved.
					session.mobile = this.mobile;
					session.password = this.password;
					if(this.autoLogin)
					{
						session.autoLogin = true;
					}
					PreferenceHelper.saveLogin(context, session.mobile, session.password, session.autoLogin);
				}else{
					PreferenceHelper.clearUserInfo(context);
					if(listener != null){
						listener.onError(session.message);
					}
					return;
				}
				// Both follow-up requests use the uid from the session; only the user-info reply
				// reaches listener.onUserInfo.
				requestUserInfo(session.uid);
				bindDevice(session.uid);
			}else{
				PreferenceHelper.clearUserInfo(context);
				if(listener != null){
					listener.onError("登录失败");
				}
			}
		}else if(task == TASK_GET_USER){
			// A non-UserInfo result, or a nonzero code, clears stored profile data and reports a
			// login failure.
			if(result instanceof UserInfo){
				UserInfo userInfo = (UserInfo) result;
				if(userInfo.code == 0)
				{
					//取请求时设置的uid
					userInfo.userId = request.getTag();
					//保存用户信息
					PreferenceHelper.saveUserInfo(context, userInfo);
					if(listener != null)
					{
						listener.onUserInfo(userInfo);
					}
				}else{
					PreferenceHelper.clearUserInfo(context);
					if(listener != null){
						listener.onError("登录失败");
					}
				}
			}else{
				PreferenceHelper.clearUserInfo(context);
				if(listener != null){
					listener.onError("登录失败");
				}
			}
		}else if(task == TASK_BIND_DEVICE){
			if(result instanceof ApiResult){
				if(((ApiResult) result).code == 0)
				{
					
				}
			}
		}
	}

}
