/*
 * Click handler for a hot keyword row in search. It opens the special filter screen when the
 * search activity is in special mode, otherwise the detail screen.
 */
package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.SeriesItem;

class SearchItemClickListener implements View.OnClickListener
{
	final SeriesItem item;
	final SearchActivity.HotKeywordListAdapter adapter;
	
	SearchItemClickListener(SearchActivity.HotKeywordListAdapter adapter,SeriesItem item)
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
