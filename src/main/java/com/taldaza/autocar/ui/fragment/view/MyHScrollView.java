/*
 * Passes each scroll offset change of a horizontal scroll view on to one listener, after the base
 * class has handled it.
 */
package com.taldaza.autocar.ui.fragment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll changes to one listener.
 */
public class MyHScrollView extends HorizontalScrollView {

	private ScrollListener listener;

	public interface ScrollListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener l) {
		listener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolling works as usual and nothing is reported.
		if (listener != null) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
