/*
 * Settings screen, launched for a result with request code 1001 and given a title and the
 * signed-in UserInfo. Four views report to onClick. The account row opens AdminActivity with the
 * same UserInfo, and the cache row deletes the app data directory. The about row opens
 * AboutActivity, and the logout button clears the stored login and user info before finishing. The
 * cache size label is filled by a CacheSizeUpdater posted on mainHandler once the views exist.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.FileUtils;
import com.taldaza.autocar.service.PreferenceHelper;

import java.io.File;

public class SetUpActivity extends BaseTitleActivity implements View.OnClickListener {
	private String title;
	private UserInfo userInfo;
	private TextView accountItem, aboutItem;
	private ViewGroup cacheItem;
	private Button logoutButton;
	TextView cacheSizeText;

	public static final void start(Activity activity, String title,
			UserInfo userInfo) {
		Intent mIntent = new Intent(activity, SetUpActivity.class);
		mIntent.putExtra("title", title);
		mIntent.putExtra("userinfo", userInfo);
		activity.startActivityForResult(mIntent, 1001);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent mIntent = getIntent();
		title = mIntent.getStringExtra("title");
		userInfo = (UserInfo) mIntent.getSerializableExtra("userinfo");

		if (TextUtils.isEmpty(title)) { // 未指定标题则显示默认设置
			title = "设置";
		}

		initViews();
	}

	private void initViews() {
		setContentView(R.layout.setup_layout);

		titleCenterText.setText(title);

		accountItem = findViewById(clientLayout, R.id.setup_item1);
		cacheItem = findViewById(clientLayout, R.id.setup_item_c2);
		cacheSizeText = findViewById(clientLayout,
				R.id.setup_item2_size);
		aboutItem = findViewById(clientLayout, R.id.setup_item3);
		logoutButton = findViewById(clientLayout, R.id.setup_btn);

		accountItem.setOnClickListener(this);
		cacheItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		logoutButton.setOnClickListener(this);

		// Posting defers the work until after onCreate returns, on the thread that created
		// mainHandler.
		mainHandler.post(new CacheSizeUpdater(this));
	}

	/**
	 * Declared below initViews, but Java runs field initializers before any lifecycle call, so it
	 * is set when onCreate reaches initViews; new Handler() binds to the creating thread's looper.
	 */
	private Handler mainHandler = new Handler();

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
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRightClick() {

	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.setup_item1: // 账号管理
			AdminActivity.start(this, "账号与安全", userInfo);
			break;
		case R.id.setup_item_c2: // 清理缓存
			clearCache();
			break;
		case R.id.setup_item3: // 关于
			AboutActivity.start(this, null);
			break;
		case R.id.setup_btn: // 注销
			PreferenceHelper.clearLogin(this);
			PreferenceHelper.clearUserInfo(this);
			finish();
			break;
		}
	}

	/** 获取缓存大小 */
	final long getCacheSize() {
		// Any exception while measuring the folder is printed and the size reported as 0, so a
		// failure looks the same as an empty cache.
		File cacheFolder = new File(FileUtils.getAppDataDir());
		long cacheSize = 0;
		try {
			cacheSize = FileUtils.getDirSize(cacheFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheSize;
	}

	private void clearCache() {
		FileUtils.deleteDirectory(FileUtils.getAppDataDir());
		// The label is set to "0KB" without measuring the folder again after the delete.
		cacheSizeText.setText("0KB");
		Toast.makeText(this, "清理完毕", Toast.LENGTH_SHORT).show();
	}
}
