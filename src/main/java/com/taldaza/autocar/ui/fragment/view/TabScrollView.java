/*
 * Keeps its tabs in one LinearLayout, which is created on the first addTab. Selecting a tab marks
 * that child selected, clears all the others and scrolls to centre it.
 */
package com.taldaza.autocar.ui.fragment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A scrolling row of tabs. A tapped tab is selected and reported; setCurrentItem only selects.
 */
public class TabScrollView extends HorizontalScrollView implements View.OnClickListener {

	private OnTabSelectListener listener;

	public interface OnTabSelectListener {
		void onTabSelected(int position);
	}

	public TabScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addTab(int index, View tab) {
		// A HorizontalScrollView takes a single child, so every tab goes into this shared row.
		if (getChildCount() == 0) {
			addView(new LinearLayout(getContext()));
		}
		((ViewGroup) getChildAt(0)).addView(tab, index);
		tab.setOnClickListener(this);
	}

	public void setCurrentItem(int index) {
		ViewGroup tabs = (ViewGroup) getChildAt(0);
		// Before any tab has been added, or for an index past the end, nothing changes.
		if (tabs == null || index >= tabs.getChildCount()) {
			return;
		}
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == index);
		}
		View tab = tabs.getChildAt(index);
		// Centres the tab: a tab at left 500 with width 100, in a view 300 wide, scrolls to 500 -
		// 100 = 400. smoothScrollTo keeps the scroll within the content.
		smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
	}

	public void setOnTabReselectedListener(OnTabSelectListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// The listener is called without a null check, so it needs to be set before the first tap.
		int index = ((ViewGroup) getChildAt(0)).indexOfChild(v);
		setCurrentItem(index);
		listener.onTabSelected(index);
	}
}
