/*
 * Click handler on the last intro page that closes WizzardActivity.
 */
package com.taldaza.autocar.ui;

import android.view.View;

class WizzardClickListener implements View.OnClickListener
{
	final WizzardActivity activity;
		
	  WizzardClickListener(WizzardActivity activity)
	{
		  this.activity=activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
