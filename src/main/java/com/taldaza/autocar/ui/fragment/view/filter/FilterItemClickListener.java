/*
 * Opens the detail screen for one search-result series when its row is tapped. It uses the
 * adapter's context and the series name and sub id bound when the listener was created.
 */
package com.taldaza.autocar.ui.fragment.view.filter;

import android.view.View;

import com.taldaza.autocar.model.SeriesItem;
import com.taldaza.autocar.ui.DetailActivity;

class FilterItemClickListener implements View.OnClickListener {
    final FilterListAdapter adapter;
    final SeriesItem item;

    FilterItemClickListener(FilterListAdapter adapter, SeriesItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override public void onClick(View v) {
        DetailActivity.start(adapter.context, item.cname, item.subId, false);
    }
}
