package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.CarFilterData;

class SearchDetailClickListener implements View.OnClickListener
{
	final CarFilterData.CarModel item;
	final SearchActivity.KeywordGridAdapter activity;
		
	  SearchDetailClickListener(SearchActivity.KeywordGridAdapter activity,CarFilterData.CarModel item)
	{
		  this.activity=activity;
		  this.item=item;
	}

	@Override
	public void onClick(View arg0)
	{
        DetailActivity.start(activity.context, item.name, item.subId, false);

	}
}
