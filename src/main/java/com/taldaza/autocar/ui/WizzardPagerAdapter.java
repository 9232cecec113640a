/*
 * Pager adapter over a list of prebuilt views. Each page is the list's view itself: it is added to
 * the pager at index 0 when instantiated and removed when destroyed.
 */
package com.taldaza.autocar.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class WizzardPagerAdapter extends PagerAdapter
{
	private ArrayList<View> views;

	public WizzardPagerAdapter(ArrayList<View> views)
	{
		this.views = views;
	}

	@Override
	public int getCount()
	{
		// A null list yields zero pages.
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position)
	{
		((ViewPager) container).addView(views.get(position), 0);
		// Returning the view as the page key lets isViewFromObject match pages by identity.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager) container).removeView(views.get(position));
	}

}
