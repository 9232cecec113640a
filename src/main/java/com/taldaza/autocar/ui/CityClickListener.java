/*
 * Click handler that dismisses the CityActivity sub-area popup if one is showing, then asks the
 * activity to show the sub-areas of the stored area code.
 */
package com.taldaza.autocar.ui;

import android.view.View;

class CityClickListener implements View.OnClickListener
{
	final String code;
	final CityActivity activity;
	
	
	 CityClickListener(CityActivity activity, String code)
	{
		 this.activity=activity;
		this.code = code;
	}

	@Override
	public void onClick(View v)
	{
		if (activity.subStateView != null)
			activity.subStateView.dismiss();
		activity.showSubArea(code);
	}
}
