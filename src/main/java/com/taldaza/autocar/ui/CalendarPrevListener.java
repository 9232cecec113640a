/*
 * Click handler for a backward control: each click asks the given KCalendar to move to its
 * previous month.
 */
package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.ui.fragment.view.KCalendar;

class CalendarPrevListener implements View.OnClickListener {

    final DateActivity activity;
    final KCalendar calendar;

    CalendarPrevListener(DateActivity activity, KCalendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        calendar.previousMonth();
    }

}
