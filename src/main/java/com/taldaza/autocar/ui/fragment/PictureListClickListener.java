package com.taldaza.autocar.ui.fragment;

import android.view.View;

import com.taldaza.autocar.ui.PictureListActivity;

class PictureListClickListener implements View.OnClickListener {

    final CarDetailOverviewFragment.OverviewAdapter holder;

    PictureListClickListener(CarDetailOverviewFragment.OverviewAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        PictureListActivity.startByClassId(holder.fragment.activity,
                holder.fragment.brandInfo.title, holder.fragment.brandInfo.classId);
    }

}
