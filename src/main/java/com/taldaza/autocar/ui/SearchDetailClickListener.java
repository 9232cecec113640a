package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.CarSearchResult;

class SearchDetailClickListener implements View.OnClickListener
{
	final CarSearchResult.CarModel item;
	final SearchActivity.KeywordGridAdapter activity;
		
	  SearchDetailClickListener(SearchActivity.KeywordGridAdapter activity,CarSearchResult.CarModel item)
	{
		  this.activity=activity;
		  this.item=item;
	}

	@Override
	public void onClick(View arg0)
	{
        DetailActivity.start(activity.context, item.id, item.name, false);

	}
}
