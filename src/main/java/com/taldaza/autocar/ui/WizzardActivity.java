/*
 * Shows an intro pager of four full-screen images and sets the first-login preference to true.
 * initPages finds the pager and indicator and builds the adapter over an empty view list.
 * loadImages then fills that same list and attaches the adapter only afterwards, so the pager sees
 * all four pages. On the last page a tap finishes the activity, and WizzardPageChangeListener
 * keeps the indicator in step and uses the scrolling flag to decide when idling there should close
 * the screen.
 */
package com.taldaza.autocar.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.view.CircleFlowIndicator;
import com.taldaza.autocar.service.PreferenceHelper;

import java.util.ArrayList;

public class WizzardActivity extends BaseActivity
{
	private static final int[] pageImageIds =
	{ R.drawable.wizard_app_1, R.drawable.wizard_app_2,
			R.drawable.wizard_app_3, 
			R.drawable.wizard_app_4 };

	private ArrayList<View> pageViews;
	private WizzardPagerAdapter pagerAdapter;
	ViewPager pager;
	CircleFlowIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizzard_activity);
		initPages();
		loadImages();
		PreferenceHelper.setFirstLogin(this, true);
	}

	private void initPages()
	{
		pageViews = new ArrayList<View>();
		pager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (CircleFlowIndicator) findViewById(R.id.viewIndicator);
		pagerAdapter = new WizzardPagerAdapter(pageViews);
		indicator.setCurrentIndex(0);
	}

	private void loadImages()
	{
		ImageView imageView;
		// One params object is shared by every image view.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < pageImageIds.length; i++)
		{
			imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			// Glide loads each drawable resource centre-cropped with a cross-fade and caches every
			// version on disk.
			Glide.with(this)
					.fromResource().load(pageImageIds[i])
					.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade()
					.into(imageView);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(imageView);
			// Only the last page gets the click and drag listeners.
			if (i == pageImageIds.length - 1)
			{

				imageView.setOnClickListener(new WizzardClickListener(this));

				imageView.setOnDragListener(new WizzardDragListener(this));
			}
		}
		pager.setAdapter(pagerAdapter);
		// The listener is set after the adapter, once every page exists.
		pager.setOnPageChangeListener(new WizzardPageChangeListener(this));
	}

	final void selectPage(int position)
	{
		if (position >= 0 || position < pageImageIds.length)
		{
			pager.setCurrentItem(position);
		}
	}
	
	/**
	 * Cleared when a drag starts and set on settling or idle; WizzardPageChangeListener reads it
	 * to tell a settled swipe from a drag that went nowhere.
	 */
	boolean scrolling;
}
