/*
 * Forwards a tap on a flat-mode GarageAdapter car row to the adapter's callback. It passes the
 * bound car model with type 1 and does nothing when no callback is set.
 */
package com.taldaza.autocar.ui.listviewfilter;

import android.view.View;

import com.taldaza.autocar.model.CarFilterData;

class FilterClickListener implements View.OnClickListener {
    final GarageAdapter adapter;
    final CarFilterData.CarModel item;

    FilterClickListener(GarageAdapter adapter, CarFilterData.CarModel item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override public void onClick(View v) {
        String text = (String) v.getTag();
        if (null != adapter.callback) {
            adapter.callback.onItemClick(item, 1);
        }
    }
}
