/*
 * Keeps the WizzardActivity pager and indicator in step, and finishes the activity when the pager
 * goes idle on its last page without having settled there.
 */
package com.taldaza.autocar.ui;

import android.support.v4.view.ViewPager;

class WizzardPageChangeListener implements ViewPager.OnPageChangeListener
{
	final WizzardActivity activity;
	
	WizzardPageChangeListener(WizzardActivity activity)
	{
		this.activity=activity;
	}

	@Override
	public void onPageSelected(int position)
	{
		// Moves the pager to the page it already reports as selected, then points the indicator at
		// the same index.
		activity.selectPage(position);
		activity.indicator.setCurrentIndex(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		switch (state)
		{
		case ViewPager.SCROLL_STATE_IDLE:
			// idle on the last page without a settle phase: leave the wizard
			if (activity.pager.getCurrentItem() == activity.pager
					.getAdapter().getCount() - 1 && !activity.scrolling)
			{
				activity.finish();
			}
			// A drag on the last page that cannot move goes from DRAGGING to IDLE with scrolling
			// false, so the screen closes; a swipe onto that page passes through SETTLING and
			// stays. Setting the flag here means a later idle without a new drag does not close
			// it.
			activity.scrolling = true;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			activity.scrolling = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			activity.scrolling = true;
			break;
		}
	}
}
