/*
 * Click handler that opens HtmlActivity from the Register2Activity it holds.
 */
package com.taldaza.autocar.ui;

import android.view.View;

class HtmlLinkClickListener implements View.OnClickListener
{
	final Register2Activity activity;
		
	  HtmlLinkClickListener(Register2Activity activity)
	{
		  this.activity=activity;
	}

	@Override
	public void onClick(View v)
	{
		HtmlActivity.start(activity);
	}
}
