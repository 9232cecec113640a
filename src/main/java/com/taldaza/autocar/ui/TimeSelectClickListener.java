package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taldaza.autocar.model.GiftInfo;

class TimeSelectClickListener implements View.OnClickListener
{
	final GiftInfo.GiftTimeSlot item;
	final TimeActivity.GiftTimeAdapter activity;
		
	  TimeSelectClickListener(TimeActivity.GiftTimeAdapter activity,GiftInfo.GiftTimeSlot item)
	{
		  this.activity=activity;
		  this.item=item;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent data = new Intent();
		data.putExtra("timeinfo", item);
		activity.activity.setResult(Activity.RESULT_OK, data);
		activity.activity.finish();
	}
}
