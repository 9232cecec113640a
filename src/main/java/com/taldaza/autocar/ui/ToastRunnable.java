/*
 * Shows the text as a centred custom toast on RechargeActivity, using the inflated
 * toast_text_layout as the toast view. As a Runnable it can be posted to run later on the thread
 * that owns the activity.
 */
package com.taldaza.autocar.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaza.autocar.R;

class ToastRunnable implements Runnable
{
	final String text;
	final RechargeActivity activity;
	
	ToastRunnable(RechargeActivity activity,String text)
	{
		this.activity=activity;
		this.text=text;
	}

	@Override
	public void run()
	{
		Toast toast = new Toast(activity);
		// The cast requires the root of toast_text_layout to be a TextView.
		TextView view = (TextView) View.inflate(activity, R.layout.toast_text_layout, null);
		view.setText(text);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
