/*
 * Launch screen that records its start time, shows the splash layout and sends message 1 to a
 * SplashHandler holding this activity. Both login callbacks send message 2, so startup moves on
 * whether login succeeds or fails; on failure the saved user info is cleared first.
 */
package com.taldaza.autocar.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.Session;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.FileUtils;
import com.taldaza.autocar.service.LoginManager;
import com.taldaza.autocar.service.PreferenceHelper;

@SuppressLint("HandlerLeak")
public class SplashActivity extends BaseActivity implements LoginManager.LoginCallback {
	Session session;
	long startTime;

	public Handler handler = new SplashHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startTime = System.currentTimeMillis();

		setContentView(R.layout.splash_layout);
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onUserInfo(UserInfo userInfo) {
		Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onError(String error) {
		// The saved user info is dropped on a login error, and then the same message 2 as on
		// success is sent.
		PreferenceHelper.clearUserInfo(SplashActivity.this);
		handler.sendEmptyMessage(2);
	}

	/** 在这里进行缓存的清除 */
	public static void clearAppCache() {
		// Static, so it runs without an instance; it deletes only the page cache directory, not
		// the app data directory that the settings screen clears.
		FileUtils.deleteDirectory(FileUtils.getPageCacheDir());
	}

}
