/*
 * Base activity that puts each subclass layout inside a shared frame made of a title bar and a
 * content area. Subclasses call setContentView with their own layout, which loads the frame, binds
 * the title views and inflates their layout into the content area. The back key is routed to the
 * abstract onBackClicked, and onResume and onStop call the onPageResume and onPageStop hooks.
 * uiHandler exists only once onCreate has run.
 */
package com.taldaza.autocar.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaza.autocar.R;

public abstract class CustomTitleActivity extends BaseActivity {

	// 界面元素
	protected TextView titleView;
	protected ViewGroup leftButton;
	protected TextView rightButton;

	// 内容
	protected ViewGroup contentContainer;

	// 界面线程
	protected Handler uiHandler;
	
	public abstract void initViews();

	/**
	 * Showing the button attaches a new TitleButtonClickListener on every call. Hiding uses
	 * INVISIBLE, so the button keeps its space in the title bar.
	 */
	public void showLeftButton(boolean isShow) {
		if (isShow) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(new TitleButtonClickListener(this));
		} else {
			leftButton.setVisibility(View.INVISIBLE);
		}
	}

	public abstract void onBackClicked();

	public void showRightButton(boolean isShow) {
		if (isShow) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new TitleButtonClickListener(this));
		} else {
			rightButton.setVisibility(View.INVISIBLE);
		}
	}

	public void onPageResume() {

	}

	public void onPageStop() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHandler = new Handler();
	}

	/**
	 * The search key is reported as handled but does nothing. The back key calls onBackClicked and
	 * is also reported as handled. Every other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDeal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			// consumed without action
			break;
		case KeyEvent.KEYCODE_BACK:
			onBackClicked();
			break;
		default:
			isDeal = super.onKeyDown(keyCode, event);
		}
		return isDeal;
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		onPageResume();
	}

	protected void onStop() {
		// The subclass hook runs before the superclass stop work.
		onPageStop();
		super.onStop();
	}

	/**
	 * resId only picks the inner content, and the outer frame is always base_layout. The title
	 * fields are null until this runs, so showLeftButton and showRightButton must not be called
	 * earlier.
	 */
	public void setContentView(int resId) {
		super.setContentView(R.layout.base_layout);

		ViewGroup titleContainer = (ViewGroup) findViewById(R.id.base_title_container);

		leftButton = (ViewGroup) titleContainer.findViewById(R.id.title_left_container);
		titleView = (TextView) titleContainer
				.findViewById(R.id.title_center_text);
		rightButton = (TextView) titleContainer
				.findViewById(R.id.title_right_container);

		showLeftButton(true);

		contentContainer = (ViewGroup) findViewById(R.id.client_layout);
		// A zero or negative id leaves the content area empty. For example, setContentView(0)
		// shows only the title frame.
		if (resId > 0) {
			// The layout is inflated with no parent, so the params set on its root are dropped.
			// The params below make it fill the container.
			View v = LayoutInflater.from(this).inflate(resId, null);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

			contentContainer.addView(v, layoutParams);
		}

	}
}
