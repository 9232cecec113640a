/*
 * Runs the splash sequence for SplashActivity. Message 1 clears the app cache and loads the saved
 * login, then either starts an automatic login or clears user info and sends message 2. Message 2
 * keeps the splash up until at least 1500 ms after startTime, then opens MainActivity and
 * finishes.
 */
package com.taldaza.autocar.ui;

import android.os.Handler;
import android.os.Message;

import com.taldaza.autocar.service.LoginManager;
import com.taldaza.autocar.service.PreferenceHelper;

class SplashHandler extends Handler
{
	final SplashActivity activity;
		
	  SplashHandler(SplashActivity activity)
	{
		  this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
		{
			SplashActivity.clearAppCache();
			activity.session = PreferenceHelper.loadLogin(activity);
			// A missing session or one with autoLogin off takes the else branch, so stale user
			// info is wiped before moving on.
			if (activity.session != null && activity.session.autoLogin)
			{
				LoginManager.getInstance().login(activity, activity.session.mobile,
						activity.session.password, activity.session.autoLogin, activity);
			} else
			{
				PreferenceHelper.clearUserInfo(activity);
				activity.handler.sendEmptyMessage(2);
			}
			break;
		}
		case 2:
		{
			long delta = System.currentTimeMillis() - activity.startTime;
			if (delta < 1500)
			{
				// Reposts for the time left: if 400 ms have passed, it waits another 1100 ms and
				// then checks again.
				sendEmptyMessageDelayed(2, 1500 - delta);
			} else
			{
				MainActivity.start(activity);
				activity.finish();
			}
			break;
		}
		}
		super.handleMessage(msg);
	}
}
