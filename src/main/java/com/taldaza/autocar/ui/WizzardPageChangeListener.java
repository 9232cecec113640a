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
		activity.selectPage(position);
		activity.indicator.setCurrentIndex(position);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		switch (arg0)
		{
		case 0:
			// idle on the last page without a settle phase: leave the wizard
			if (activity.pager.getCurrentItem() == activity.pager
					.getAdapter().getCount() - 1 && !activity.scrolling)
			{
				activity.finish();
			}
			activity.scrolling = true;
			break;
		case 1:
			activity.scrolling = false;
			break;
		case 2:
			activity.scrolling = true;
			break;
		}
	}
}
