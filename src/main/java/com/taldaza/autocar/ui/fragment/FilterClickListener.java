/*
 * Retry action for the car list: it shows the list's loading view and repeats requestCarList with
 * the sort key and brand flag fixed at construction.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;
import android.view.View.OnClickListener;

class FilterClickListener implements OnClickListener{

	final DiscountFragment outer;
	
	final String sortKey;
	final boolean isBrand;
	
	FilterClickListener(DiscountFragment outer,String sortKey,boolean isBrand){
		this.outer=outer;
		this.sortKey = sortKey;this.isBrand = isBrand;
	}
	
	@Override
	public void onClick(View v) {
		outer.listHelper.showLoading();
		outer.requestCarList(sortKey,isBrand);
	}
	
}
