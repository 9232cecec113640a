/*
 * Click handler for one row of FilterActivity's list: opens DetailActivity with that car item's
 * name as title, its id, and true as the final flag.
 */
package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.CarItem;

class FilterItemClickListener implements View.OnClickListener {

    final FilterActivity.FilterAdapter adapter;
    final CarItem item;

    FilterItemClickListener(FilterActivity.FilterAdapter adapter,
            CarItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        DetailActivity.start(adapter.context, item.name, item.id, true);
    }
}
