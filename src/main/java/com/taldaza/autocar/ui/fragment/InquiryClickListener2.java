package com.taldaza.autocar.ui.fragment;

import android.view.View;

import com.taldaza.autocar.model.CarInfo;
import com.taldaza.autocar.ui.InquiryActivity;

class InquiryClickListener2 implements View.OnClickListener {

    final CarDetailOverviewFragment.OverviewAdapter holder;
    final String keyword;
    final CarInfo info;

    InquiryClickListener2(CarDetailOverviewFragment.OverviewAdapter holder, String keyword, CarInfo info) {
        this.holder = holder;
        this.keyword = keyword;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        InquiryActivity.start(holder.fragment.activity, "",
                holder.fragment.brandInfo.imageUrl, keyword, info);
    }

}
