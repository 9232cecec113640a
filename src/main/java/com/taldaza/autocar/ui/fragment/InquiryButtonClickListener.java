package com.taldaza.autocar.ui.fragment;

import android.view.View;

import com.taldaza.autocar.model.CarInfo;
import com.taldaza.autocar.ui.InquiryActivity;

class InquiryButtonClickListener implements View.OnClickListener {

    final CarDetailOverviewFragment.OverviewAdapter adapter;
    final String keyword;
    final CarInfo info;

    InquiryButtonClickListener(CarDetailOverviewFragment.OverviewAdapter adapter, String keyword, CarInfo info) {
        this.adapter = adapter;
        this.keyword = keyword;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        InquiryActivity.start(adapter.fragment.activity, "",
                adapter.fragment.brandInfo.imageUrl, keyword, info);
    }

}
