/*
 * Sends each touch on the info list to both the header scroll and the list itself and consumes it,
 * so header and rows receive the same gestures.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

class InfoListTouchListener implements View.OnTouchListener {
	final CarInfoFragment fragment;
	InfoListTouchListener(CarInfoFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		fragment.headScroll.onTouchEvent(event);
		fragment.infoList.onTouchEvent(event);
		return true;
	}
}
