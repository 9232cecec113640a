/*
 * Keeps a title TextView in step with a KCalendar: each month change writes the year and month
 * with 年 and 月 suffixes and no zero padding, so month 3 shows as 3月.
 */
package com.taldaza.autocar.ui;

import android.widget.TextView;

import com.taldaza.autocar.ui.fragment.view.KCalendar;

class CalendarTitleListener implements KCalendar.OnMonthChangedListener {

    final DateActivity activity;
    final TextView titleView;

    CalendarTitleListener(DateActivity activity, TextView titleView) {
        this.activity = activity;
        this.titleView = titleView;
    }

    @Override
    public void onMonthChanged(int year, int month) {
        titleView.setText(year + "年" + month + "月");
    }

}
