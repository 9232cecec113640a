/*
 * Opens the convert screen for one gift cell, using the fragment's context and the name and giftId
 * of the GiftItem captured when the cell was bound.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.taldaza.autocar.model.GiftItem;
import com.taldaza.autocar.ui.ConvertActivity;

class FindItemClickListener implements OnClickListener{
	final FindFragment outer;

	final GiftItem item;
	FindItemClickListener(FindFragment outer,GiftItem item){
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		ConvertActivity.start(outer.context, item.name,item.giftId);
	}
	
}
