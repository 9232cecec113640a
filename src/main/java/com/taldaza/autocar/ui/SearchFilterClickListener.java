package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.SpecialItem;

class SearchFilterClickListener implements View.OnClickListener
{
	final SpecialItem item;
	final SearchActivity.KeywordGridAdapter activity;
		
	  SearchFilterClickListener(SearchActivity.KeywordGridAdapter activity,SpecialItem item)
	{
		  this.activity=activity;
		  this.item=item;
	}

	@Override
	public void onClick(View arg0)
	{
		FilterActivity.startSpecial(activity.context, item.name, item.subId);

	}
}
