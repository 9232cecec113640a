package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.CarItem2;

class SearchItemClickListener implements View.OnClickListener
{
	final CarItem2 item;
	final SearchActivity.HotKeywordListAdapter activity;
	
	SearchItemClickListener(SearchActivity.HotKeywordListAdapter activity,CarItem2 item)
	{
		this.activity=activity;
		this.item=item;
	}

	@Override
	public void onClick(View arg0)
	{
		if (activity.activity.isSpecial)
			FilterActivity.startSpecial(activity.context, item.cname, item.subId);
		else
			DetailActivity.start(activity.context, item.cname, item.subId, activity.activity.isSpecial);
	}
}
