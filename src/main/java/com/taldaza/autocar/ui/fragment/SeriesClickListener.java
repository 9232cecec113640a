/*
 * Handles a tap on a series row in the drawer. In search mode it puts the series' cname and subId
 * into a result Intent as carname and subid, sets RESULT_OK on the hosting activity and finishes
 * it; otherwise it opens the detail screen for that series.
 */
package com.taldaza.autocar.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taldaza.autocar.model.SeriesItem;
import com.taldaza.autocar.ui.BaseActivity;
import com.taldaza.autocar.ui.DetailActivity;

class SeriesClickListener implements View.OnClickListener {
	final CarHomeFragment.SeriesAdapter adapter;
	final SeriesItem series;

	SeriesClickListener(CarHomeFragment.SeriesAdapter adapter, SeriesItem item) {
		this.adapter = adapter;
		series = item;
	}

	@Override
	public void onClick(View v) {
		if (adapter.getFragment().searchMode) {
			// The adapter's context must be a BaseActivity here, or the cast throws.
			BaseActivity activity = (BaseActivity) adapter.context;
			Intent data = new Intent();
			data.putExtra("carname", series.cname);
			data.putExtra("subid", series.subId);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		} else {
			DetailActivity.start(adapter.context, series.cname, series.subId, false);
		}
	}
}
