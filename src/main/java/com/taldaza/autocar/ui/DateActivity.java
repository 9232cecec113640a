/*
 * Lets the user pick a date on a calendar for a gift exchange and returns it to the caller. The
 * caller starts it for result with request code 2001 and passes the gift, whose required dates go
 * to the calendar. Calendar taps, title changes and month paging are handled by separate listener
 * objects, each given this activity or the calendar. The confirm button returns the selectedDate
 * field as the "date" extra with RESULT_OK, and shows a toast instead while it is empty.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.GiftInfo;
import com.taldaza.autocar.ui.fragment.view.KCalendar;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品兑换, 选择日期
 */
public class DateActivity extends BaseTitleActivity implements View.OnClickListener {
	public String title;
	private GiftInfo gift;
	
	/**
	 * Request code 2001 is the code ConvertActivity.onActivityResult matches to read the "date"
	 * extra.
	 */
	public static final void start(Activity act, String title, GiftInfo gift) {
		Intent intent = new Intent(act, DateActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("gift", gift);
		act.startActivityForResult(intent, 2001);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		this.title = intent.getStringExtra("title");
		this.gift = (GiftInfo)intent.getSerializableExtra("gift");
		// A missing or empty title falls back to a default label.
		if (TextUtils.isEmpty(this.title)) {
			this.title = "选择入住日期";
		}
		
		initViews();
	}
	
	/**
	 * 初始化所有的控件 
	 */
	private void initViews() {
		setContentView(R.layout.date_layout);
		
		titleCenterText.setText(title);
		
		LinearLayout mLayout = findViewById(clientLayout, R.id.date_client);
		mLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_1));
		
		Button confirmButton = findViewById(clientLayout, R.id.inpuory_layout_btn);
		confirmButton.setOnClickListener(this);
		
		TextView titleText = findViewById(clientLayout, R.id.popupwindow_calendar_month);
		KCalendar calendar = findViewById(clientLayout, R.id.popupwindow_calendar);
		// The gift extra is required here, because its reqDates are assigned to the calendar.
		calendar.reqDates = this.gift.reqDates;
		
		// The header starts at the calendar's own current year and month.
		titleText.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		
		// When a date is already held, it is split at its first and last dashes into year and
		// month; the calendar jumps to that month and highlights the day. The value must be three
		// dash-separated numbers.
		if (selectedDate != null) {
			int year = Integer.parseInt(selectedDate.substring(0, selectedDate.indexOf("-")));
			int month = Integer.parseInt(selectedDate.substring(selectedDate.indexOf("-")+1, selectedDate.lastIndexOf("-")));
			titleText.setText(year + "年" + month + "月");
			calendar.showCalendar(year, month);
			
			calendar.setCalendarDayBgColor(selectedDate, R.drawable.calendar_date_focused);
		}
		
		List<String> dates = new ArrayList<String>();
		dates.add("2014-04-01");
		dates.add("2014-04-02");
		calendar.addMarks(dates, 0);
		
		// Taps go to DateSelectListener with this activity, and month changes update titleText
		// through CalendarTitleListener.
		calendar.setOnCalendarClickListener(new DateSelectListener(this));
		calendar.setOnCalendarDateChangedListener(new CalendarTitleListener(this, titleText));
		
		// The previous and next areas page the calendar through their own listeners.
		RelativeLayout preMonth = findViewById(clientLayout, R.id.date_prev_month_c);
		preMonth.setOnClickListener(new CalendarPrevListener(this, calendar));
		RelativeLayout nextMonth = findViewById(clientLayout, R.id.date_next_month_c);
		nextMonth.setOnClickListener(new CalendarNextListener(this, calendar));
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

	/**
	 * Package-private field holding the chosen date; while it is null or empty, confirmation is
	 * refused.
	 */
	String selectedDate = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.inpuory_layout_btn: {
				if (!TextUtils.isEmpty(selectedDate)) {
					Intent intent = new Intent();
					intent.putExtra("date", selectedDate);
					this.setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(this, "请先选择一下日期", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default: {
				break;
			}
		}
	}

}
