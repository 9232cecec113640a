/*
 * Click handler bound to one car model: a click passes that model, with the value 1, to the garage
 * adapter's callback, and does nothing when no callback is set.
 */
package com.taldaza.autocar.ui.listviewfilter;

import android.view.View;

import com.taldaza.autocar.model.CarFilterData;

class CarModelClickListener implements View.OnClickListener {
	final GarageAdapter adapter;
	final CarFilterData.CarModel item;

	CarModelClickListener(GarageAdapter adapter, CarFilterData.CarModel item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		String section = (String) v.getTag();

		// 跳转
		if (adapter.callback != null) {
			adapter.callback.onItemClick(item, 1);
		}

	}
}
