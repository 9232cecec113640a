package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.CarItem2;

class SearchItemClickListener implements View.OnClickListener
{
	final CarItem2 item;
	final SearchActivity.HotKeywordListAdapter adapter;
	
	SearchItemClickListener(SearchActivity.HotKeywordListAdapter adapter,CarItem2 item)
	{
		this.adapter=adapter;
		this.item=item;
	}

	@Override
	public void onClick(View v)
	{
		if (adapter.activity.isSpecial)
			FilterActivity.startSpecial(adapter.context, item.cname, item.subId);
		else
			DetailActivity.start(adapter.context, item.cname, item.subId, adapter.activity.isSpecial);
	}
}
