/*
 * Passes every touch on the info header to both the header scroll and the info list, then consumes
 * it, so they scroll together.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

class InfoHeadTouchListener implements View.OnTouchListener {
	final CarInfoFragment fragment;

	InfoHeadTouchListener(CarInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		fragment.headScroll.onTouchEvent(event);
		fragment.infoList.onTouchEvent(event);
		return true;
	}
}
