/*
 * Click handler on a gift time-slot row that returns the slot under the timeinfo extra as an OK
 * result and closes TimeActivity.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taldaza.autocar.model.GiftInfo;

class TimeSelectClickListener implements View.OnClickListener
{
	final GiftInfo.GiftTimeSlot item;
	final TimeActivity.GiftTimeAdapter adapter;
		
	  TimeSelectClickListener(TimeActivity.GiftTimeAdapter adapter,GiftInfo.GiftTimeSlot item)
	{
		  this.adapter=adapter;
		  this.item=item;
	}

	@Override
	public void onClick(View v)
	{
		Intent data = new Intent();
		// Passing the slot as an extra compiles only because GiftTimeSlot matches a Serializable
		// or Parcelable putExtra overload.
		data.putExtra("timeinfo", item);
		adapter.activity.setResult(Activity.RESULT_OK, data);
		adapter.activity.finish();
	}
}
