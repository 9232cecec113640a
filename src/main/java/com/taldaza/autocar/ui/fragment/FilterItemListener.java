/*
 * Routes item taps from the brand index: type 1 opens the fragment's series drawer for the model's
 * bid, and any other type opens the detail screen for the model's name and subId.
 */
package com.taldaza.autocar.ui.fragment;

import com.taldaza.autocar.model.CarFilterData;
import com.taldaza.autocar.ui.DetailActivity;

class FilterItemListener implements CarHomeFragment.FilterItemCallback {
	final CarHomeFragment fragment;

	FilterItemListener(CarHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(CarFilterData.CarModel model, int type) {
		if (type == 1) {
			fragment.selectBrand(model.bid);
		} else {
			DetailActivity.start(fragment.context, model.name, model.subId,
					false);
		}
	}
}
