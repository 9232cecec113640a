/*
 * Click handler for a car model cell in the search keyword grid. It opens DetailActivity with the
 * model's name and sub id, always passing false as the last flag.
 */
package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.CarFilterData;

class SearchDetailClickListener implements View.OnClickListener
{
	final CarFilterData.CarModel item;
	final SearchActivity.KeywordGridAdapter adapter;
		
	  SearchDetailClickListener(SearchActivity.KeywordGridAdapter adapter,CarFilterData.CarModel item)
	{
		  this.adapter=adapter;
		  this.item=item;
	}

	@Override
	public void onClick(View v)
	{
        DetailActivity.start(adapter.context, item.name, item.subId, false);

	}
}
