/*
 * Handles taps on GarageFragment's filter models: type 1 opens the model's brand by bid inside the
 * fragment; any other type starts DetailActivity for the model's subId as a non-special series.
 */
package com.taldaza.autocar.ui.fragment;

import com.taldaza.autocar.model.CarFilterData;
import com.taldaza.autocar.ui.DetailActivity;

class GarageCallback implements CarHomeFragment.FilterItemCallback {
	final GarageFragment fragment;

	GarageCallback(GarageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(CarFilterData.CarModel model, int type) {
		if (type == 1) {
			fragment.openBrand(model.bid);
		} else {
			DetailActivity.start(fragment.context, model.name, model.subId, false);
		}
	}
}
