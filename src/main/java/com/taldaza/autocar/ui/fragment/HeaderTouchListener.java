/*
 * Feeds every touch on the header to both the horizontal scroll view and the pinned list, then
 * consumes it.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

class HeaderTouchListener implements View.OnTouchListener {
	final InfoFragment fragment;

	HeaderTouchListener(InfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		fragment.hScrollView.onTouchEvent(event);
		fragment.pinnedListView.onTouchEvent(event);
		return true;
	}
}
