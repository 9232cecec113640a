package com.taldaza.autocar.ui;

import android.view.View;

class CityClickListener implements View.OnClickListener
{
	final String text;
	final CityActivity activity;
	
	
	 CityClickListener(CityActivity activity, String text)
	{
		 this.activity=activity;
		this.text = text;
	}

	@Override
	public void onClick(View arg0)
	{
		if (activity.subStateView != null)
			activity.subStateView.dismiss();
		activity.showSubArea(text);
	}
}
