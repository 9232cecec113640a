/*
 * Base screen for the app's activities. On creation it hides the title bar, registers itself with
 * BaseApplication and tells the push agent the app started. It reports resume and pause to the
 * analytics agent and unregisters on destroy. It also swallows the search key and offers a
 * generic, cast-free view lookup inside a given parent.
 */
package com.taldaza.autocar.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.taldaza.autocar.BaseApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends FragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate so the feature is requested before a subclass calls
		// setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseApplication.addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the addActivity registration made in onCreate.
		BaseApplication.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the search key so it has no effect on these screens.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("unchecked")
	public final <V extends View> V findViewById(View parent, int id)
	{
		View view;
		try
		{
			view = parent.findViewById(id);
			return (V) view;
		} catch (ClassCastException e)
		{
			throw e;
		}
	}
}
