/*
 * Drives the countdown on the RegisterActivity resend-code button. Each message 1 shows the
 * seconds left, decrements the counter and reposts itself one second later, until the counter
 * reaches zero and the button is re-enabled.
 */
package com.taldaza.autocar.ui;

import android.os.Handler;
import android.os.Message;

import com.taldaza.autocar.R;

class CountdownHandler extends Handler
{
	final RegisterActivity activity;
		
	  CountdownHandler(RegisterActivity activity)
	{
		  this.activity=activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
		{
			// With countdown at 3, the button reads 3s, 2s, then 1s a second apart, and the fourth
			// message re-enables it.
			if (activity.countdown <= 0)
			{
				activity.checkButton.setEnabled(true);
				activity.checkButton.setBackgroundResource(R.drawable.btn_bg_blue);
				activity.checkButton.setText("获取验证码");
			} else
			{
				String text = activity.countdown + "s后重新获取";
				activity.checkButton.setText(text);
				activity.countdown--;
				activity.countdownHandler.sendEmptyMessageDelayed(1, 1000);
			}
			break;
		}
		}
		super.handleMessage(msg);
	}

}
