/*
 * Binds a list of SeriesItem rows: setData replaces the list, and getView fills each row's two
 * texts and image and tags the row with its item. One onClick shared by all rows reads that tag to
 * open DetailActivity for the tapped series.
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
import com.taldaza.autocar.model.SeriesItem;
import com.taldaza.autocar.ui.DetailActivity;

import java.util.ArrayList;

/**
 * GarageFragment's drawer list of one brand's series; a row opens the series' detail screen.
 */
class SubBrandAdapter extends BaseAdapter implements View.OnClickListener {
	final GarageFragment fragment;
	final Context context;
	ArrayList<SeriesItem> items;

	SubBrandAdapter(GarageFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}

	void setData(ArrayList<SeriesItem> items) {
		this.items = items;
	}

	public int getCount() {
		// A null list, before setData is called, counts as empty, so the list shows no rows
		// instead of failing.
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every field, the image, the tag and the listener are
		// bound again below, so nothing from an earlier position remains.
		if (convertView == null)
			convertView = View.inflate(context, R.layout.filter_listview_item, null);
		SeriesItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.fileter_item_text1)).setText(item.cname);
		((TextView) convertView.findViewById(R.id.fileter_item_text2)).setText(item.priceRange);
		Glide.with(context).load(item.focusImgLists).into((ImageView) convertView.findViewById(R.id.fileter_item_img));
		// The tag carries the row's item to the single onClick. It is set on each bind so that a
		// recycled row reports its new item, not the old one.
		convertView.setTag(item);
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		SeriesItem item = (SeriesItem) v.getTag();
		DetailActivity.start(context, item.cname, item.subId, false);
	}
}
