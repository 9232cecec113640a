/*
 * Adapts OverviewFragment's data: an optional header row from subBrandInfo, followed by the cars
 * of the first group of yearCarList. Both fields are read live on each call, so the row count
 * changes once either is set.
 */
package com.taldaza.autocar.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarInfo;

/**
 * OverviewFragment's list: the sub-brand header, then the cars of the first year group.
 */
class OverviewAdapter extends BaseAdapter {
	final OverviewFragment fragment;
	final Context context;

	OverviewAdapter(OverviewFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}

	private int headCount() {
		// One header row only when subBrandInfo is set; every car position is offset by this
		// count.
		return fragment.subBrandInfo != null ? 1 : 0;
	}

	public int getCount() {
		// With yearCarList set, groups must hold at least one group or get(0) throws. Example: a
		// header and 5 cars give 6 rows.
		return headCount() + (fragment.yearCarList != null ? fragment.yearCarList.groups.get(0).cars.size() : 0);
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		// Two view types keep header and car rows from being recycled into each other; position 0
		// is the header only when one exists.
		return position < headCount() ? 0 : 1;
	}

	public Object getItem(int position) {
		// Returns the position itself, not a data item.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			if (convertView == null)
				convertView = View.inflate(context, R.layout.overview_item_head, null);
			((TextView) convertView.findViewById(R.id.ov_item_text1)).setText(fragment.subBrandInfo.title);
			((TextView) convertView.findViewById(R.id.ov_item_text2)).setText(fragment.subBrandInfo.subtitle);
			Glide.with(context).load(fragment.subBrandInfo.imageUrl)
					.into((ImageView) convertView.findViewById(R.id.ov_item_img));
			return convertView;
		}
		if (convertView == null)
			convertView = View.inflate(context, R.layout.overview_item_normal, null);
		// Subtracts the header count: with a header, position 1 maps to car 0; without one,
		// position 0 does.
		CarInfo car = fragment.yearCarList.groups.get(0).cars.get(position - headCount());
		((TextView) convertView.findViewById(R.id.ov_item_i1)).setText(car.name);
		((TextView) convertView.findViewById(R.id.ov_item_i2)).setText("指导价：" + car.guidePrice + "万");
		((TextView) convertView.findViewById(R.id.ov_item_text3)).setText(car.price);
		return convertView;
	}
}
