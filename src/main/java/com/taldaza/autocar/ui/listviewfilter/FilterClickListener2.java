package com.taldaza.autocar.ui.listviewfilter;

import android.view.View;

import com.taldaza.autocar.model.CarFilterData;

/**
 * Click handler tied to one car model; it hands that model to the adapter's callback.
 */
class FilterClickListener2 implements View.OnClickListener {
	final GarageAdapter panel;
	final CarFilterData.CarModel item;

	FilterClickListener2(GarageAdapter panel, CarFilterData.CarModel item) {
		this.panel = panel;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		String section = (String) v.getTag();

		// 跳转
		if (panel.callback != null) {
			// The callback is optional; with none set, the click does nothing.
			panel.callback.onItemClick(item, 1);
		}

	}
}
