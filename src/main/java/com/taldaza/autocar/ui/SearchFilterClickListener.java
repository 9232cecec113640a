/*
 * Click handler for a special-item cell in the search keyword grid that opens the special filter
 * screen with the item's name and sub id.
 */
package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.SpecialItem;

class SearchFilterClickListener implements View.OnClickListener
{
	final SpecialItem item;
	final SearchActivity.KeywordGridAdapter adapter;
		
	  SearchFilterClickListener(SearchActivity.KeywordGridAdapter adapter,SpecialItem item)
	{
		  this.adapter=adapter;
		  this.item=item;
	}

	@Override
	public void onClick(View v)
	{
		FilterActivity.startSpecial(adapter.context, item.name, item.subId);

	}
}
