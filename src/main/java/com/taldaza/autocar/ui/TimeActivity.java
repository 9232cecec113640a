/*
 * Time-slot picker for the slots of a GiftInfo passed in by start, which launches it for a result
 * with request code 2002. onCreate reads the title and gift, falls back to a default title, then
 * builds a GiftTimeAdapter over giftInfo.timeSlots. Each row shows one slot's day and time range
 * and carries a TimeSelectClickListener for that slot.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.GiftInfo;

public class TimeActivity extends BaseTitleActivity {
	public String title;
	public GiftInfo giftInfo;
	private GiftTimeAdapter timeAdapter;
	private ListView listView;

	public static final void start(Activity activity, String title,
			GiftInfo giftInfo) {
		Intent mIntent = new Intent(activity, TimeActivity.class);
		mIntent.putExtra("title", title);
		mIntent.putExtra("giftinfo", giftInfo);
		activity.startActivityForResult(mIntent, 2002);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent mIntent = getIntent();
		title = mIntent.getStringExtra("title");
		giftInfo = (GiftInfo) mIntent.getSerializableExtra("giftinfo");

		if (TextUtils.isEmpty(title)) { // 未指定标题则显示默认设置
			title = "选择时间";
		}

		initViews();
	}

	private void initViews() {
		setContentView(R.layout.menu_layout);

		titleCenterText.setText(title);
		listView = findViewById(clientLayout, R.id.menu_listview);

		setupAdapter();
	}

	private void setupAdapter() {
		// The first call creates and attaches the adapter; a later call only refreshes it, since
		// the adapter reads giftInfo.timeSlots directly instead of holding its own copy.
		if (timeAdapter == null) {
			timeAdapter = new GiftTimeAdapter(this);
			listView.setAdapter(timeAdapter);
		} else {
			timeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRightClick() {

	}

	@Override
	public void onLeftClick() {
		finish();
	}

	public class GiftTimeAdapter extends BaseAdapter {
		final TimeActivity activity = TimeActivity.this;
		private Context context;

		public GiftTimeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A missing giftinfo extra gives an empty list; getView is only asked for positions
			// below this count.
			return giftInfo != null ? giftInfo.timeSlots.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the search result row layout and its text view; a recycled row gets a fresh
			// listener so a tap selects the slot at its current position.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.search_list_item,
						null);
			}

			GiftInfo.GiftTimeSlot slot = giftInfo.timeSlots.get(position);

			TextView name = findViewById(convertView,
					R.id.search_list_text);
			// For example, day "A", start "9" and end "12" display as "A 9-12".
			name.setText(slot.day + " " + slot.startTime + "-"
					+ slot.endTime);

			// The listener sits on the whole row, not just the text view, so a tap anywhere on the
			// row selects the slot.
			convertView.setOnClickListener(new TimeSelectClickListener(this,
					slot));

			return convertView;
		}
	}

}
