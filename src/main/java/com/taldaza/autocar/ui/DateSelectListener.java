/*
 * Stores each date the KCalendar reports as selected into DateActivity.selectedDate, replacing the
 * previous value; the year and month arguments are ignored.
 */
package com.taldaza.autocar.ui;

import com.taldaza.autocar.ui.fragment.view.KCalendar;

class DateSelectListener implements KCalendar.OnDateSelectedListener {

    final DateActivity activity;

    DateSelectListener(DateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(int year, int month, String value) {
        activity.selectedDate = value;
    }

}
