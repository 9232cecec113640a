/*
 * Opens the detail screen for one car list row, using the fragment's context and the CarItem
 * captured when the row was bound, so a click reaches the car that row shows.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.taldaza.autocar.model.CarItem;
import com.taldaza.autocar.ui.DetailActivity;

class DiscountItemClickListener implements OnClickListener{

	final DiscountFragment outer;
	
	final CarItem item;
	DiscountItemClickListener(DiscountFragment outer,CarItem item){
		this.outer=outer;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		DetailActivity.start(outer.context,item.name, item.id, true);
	}
	
}
