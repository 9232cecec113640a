/*
 * Click handler on a consume-list row that opens RechargeActivity with the pay label as its title,
 * for the PayInfo bound to that row.
 */
package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.PayInfo;

class ScoreFeePayClickListener implements View.OnClickListener
{
	final PayInfo item;
	final ScoreFeeActivity.ConsumeListAdapter adapter;
		
	  ScoreFeePayClickListener(ScoreFeeActivity.ConsumeListAdapter adapter,PayInfo item)
	{
		  this.adapter=adapter;
		  this.item=item;
	}

	@Override
	public void onClick(View v)
	{
		RechargeActivity.start(adapter.activity, "支付", item);
	}
}
