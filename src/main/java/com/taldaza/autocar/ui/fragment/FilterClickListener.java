package com.taldaza.autocar.ui.fragment;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Retry listener for the car list. It shows loading and requests the list with the key and brand
 * flag captured when it was created.
 */
class FilterClickListener implements OnClickListener{

	final DiscountFragment outer;
	
	final String value;
	final boolean isBrand;
	
	FilterClickListener(DiscountFragment outer,String v,boolean isB){
		this.outer=outer;
		value = v;isBrand = isB;
	}
	
	@Override
	public void onClick(View v) {
		outer.listHelper.showLoading();
		outer.requestCarList(value,isBrand);
	}
	
}
