package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.PayInfo;

class ScoreFeePayClickListener implements View.OnClickListener
{
	final PayInfo item;
	final ScoreFeeActivity.ConsumeListAdapter activity;
		
	  ScoreFeePayClickListener(ScoreFeeActivity.ConsumeListAdapter activity,PayInfo item)
	{
		  this.activity=activity;
		  this.item=item;
	}

	@Override
	public void onClick(View arg0)
	{
		RechargeActivity.start(activity.activity, "支付", item);
	}
}
