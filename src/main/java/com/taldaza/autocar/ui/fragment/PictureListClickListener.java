/*
 * Click handler that opens the picture list for the brand the overview fragment shows, looked up
 * by class id and titled with the brand title, both read from brandInfo at click time.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;

import com.taldaza.autocar.ui.PictureListActivity;

class PictureListClickListener implements View.OnClickListener {

    final CarDetailOverviewFragment.OverviewAdapter adapter;

    PictureListClickListener(CarDetailOverviewFragment.OverviewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        PictureListActivity.startByClassId(adapter.fragment.activity,
                adapter.fragment.brandInfo.title, adapter.fragment.brandInfo.classId);
    }

}
