/*
 * Builds a 7x7 grid of TextViews in code: a row of weekday names, then 42 day cells that are
 * reused for every month. showCalendar refills all the cells from the year and month, the marks
 * set, the per-date backgrounds and reqDates, so each setter that changes these redraws by calling
 * it. Month moves and taps go to the two listeners, which are called without a null check and so
 * need to be set before the first tap or month move.
 */
package com.taldaza.autocar.ui.fragment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Month grid, Sunday first. Days are named "yyyy-MM-dd"; only days that reqDates maps to true can
 * be tapped.
 */
public class KCalendar extends LinearLayout implements View.OnClickListener {

	/**
	 * This map is only read in showCalendar, so changing it shows no effect until the next
	 * showCalendar call.
	 */
	public Map<String, Boolean> reqDates;
	private int year, month;
	/**
	 * Six rows of seven cover any month: at most 6 leading blanks plus 31 days is 37 cells.
	 */
	private TextView[] cells = new TextView[42];
	private Map<String, Integer> dayBackgrounds = new HashMap<String, Integer>();
	private Set<String> marks = new HashSet<String>();
	private OnDateSelectedListener dateListener;
	private OnMonthChangedListener monthListener;

	public interface OnDateSelectedListener {
		void onDateSelected(int year, int month, String value);
	}

	public interface OnMonthChangedListener {
		void onMonthChanged(int year, int month);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Row 0 holds the week day names, rows 1-6 the days.
		for (int r = 0; r < 7; r++) {
			LinearLayout row = new LinearLayout(context);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			for (int c = 0; c < 7; c++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 12, 0, 12);
				row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				if (r == 0) {
					cell.setText("日一二三四五六".substring(c, c + 1));
				} else {
					// Rows 1-6 map to indices 0-41: for example row 1, column 0 is cell 0, and row
					// 6, column 6 is cell 41.
					cells[r * 7 + c - 7] = cell;
					cell.setOnClickListener(this);
				}
			}
		}
		Calendar now = Calendar.getInstance();
		showCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
	}

	public int getCalendarYear() {
		return year;
	}

	/** 1 to 12. */
	public int getCalendarMonth() {
		return month;
	}

	public void showCalendar(int year, int month) {
		this.year = year;
		this.month = month;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		// Calendar.SUNDAY is 1, so this is the number of blank cells before day 1: 0 when the 1st
		// is a Sunday, 6 when it is a Saturday.
		int first = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < cells.length; i++) {
			int day = i - first + 1;
			// With first = 3, cell 3 is day 1 and cells 0-2 get a null tag and no text. Month and
			// day are zero-padded, so the keys match the "yyyy-MM-dd" keys of reqDates, marks and
			// dayBackgrounds.
			String date = day >= 1 && day <= days ? String.format("%d-%02d-%02d", year, month, day) : null;
			TextView cell = cells[i];
			cell.setTag(date);
			cell.setText(date == null ? "" : marks.contains(date) ? day + "·" : String.valueOf(day));
			// A missing or false entry, or a null reqDates, leaves the cell disabled.
			cell.setEnabled(date != null && reqDates != null && Boolean.TRUE.equals(reqDates.get(date)));
			Integer bg = dayBackgrounds.get(date);
			// Resource 0 clears the background, so a cell reused from another month loses the
			// colour of an earlier date.
			cell.setBackgroundResource(bg == null ? 0 : bg);
		}
	}

	public void setCalendarDayBgColor(String date, int resId) {
		dayBackgrounds.put(date, resId);
		showCalendar(year, month);
	}

	public void addMarks(List<String> dates, int style) {
		marks.addAll(dates);
		showCalendar(year, month);
	}

	public void setOnCalendarClickListener(OnDateSelectedListener l) {
		dateListener = l;
	}

	public void setOnCalendarDateChangedListener(OnMonthChangedListener l) {
		monthListener = l;
	}

	public void nextMonth() {
		moveMonth(1);
	}

	public void previousMonth() {
		moveMonth(-1);
	}

	private void moveMonth(int delta) {
		// Counts months from year 0 so the carry works both ways. December plus 1 gives year*12 +
		// 12, which is January of the next year. January minus 1 gives year*12 - 1, which is
		// December of the year before.
		int months = year * 12 + month - 1 + delta;
		showCalendar(months / 12, months % 12 + 1);
		monthListener.onMonthChanged(year, month);
	}

	@Override
	public void onClick(View v) {
		// The tag is the cell's date string. Disabled cells do not fire clicks, so only dates that
		// reqDates allows arrive here.
		dateListener.onDateSelected(year, month, (String) v.getTag());
	}
}
