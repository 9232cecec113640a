/*
 * Adapts OrderFragment's orders to list rows, reading the list and the compact flag from the
 * fragment on each call rather than keeping a copy.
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
import com.taldaza.autocar.model.OrderInfo;

/**
 * Rows of OrderFragment's orders: name, points and status; compact uses the used-orders row.
 */
class OrderAdapter extends BaseAdapter {
	final OrderFragment fragment;
	final Context context;

	OrderAdapter(OrderFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}

	public int getCount() {
		// A null list gives zero rows instead of failing.
		return fragment.orders != null ? fragment.orders.size() : 0;
	}

	public Object getItem(int position) {
		// Returns the raw element; getView casts it to OrderInfo.
		return fragment.orders.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so compact picks the layout only when a row is first
		// inflated; changing compact later leaves old rows in the old layout.
		if (convertView == null)
			convertView = View.inflate(context, fragment.compact ? R.layout.order_listview_item
					: R.layout.order_listview2_item, null);
		OrderInfo order = (OrderInfo) fragment.orders.get(position);
		((TextView) convertView.findViewById(R.id.fileter_item_text1)).setText(order.giftName);
		((TextView) convertView.findViewById(R.id.fileter_item_text2)).setText("消费积分: " + order.payNum);
		((TextView) convertView.findViewById(R.id.fileter_item_text3)).setText(order.statusText);
		// Glide loads the cover into the row's image view, replacing what a recycled row showed.
		Glide.with(context).load(order.coverUrl).into((ImageView) convertView.findViewById(R.id.fileter_item_img));
		return convertView;
	}
}
