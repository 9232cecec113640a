/*
 * Click handler for the special-mode inquiry button that opens InquiryActivity's special entry
 * with an empty string and the CarDetailInfo captured when bindCarDetail ran.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;

import com.taldaza.autocar.model.CarDetailInfo;
import com.taldaza.autocar.ui.InquiryActivity;

class InquiryClickListener implements View.OnClickListener {
    private final CarDetailOverviewFragment fragment;
    private final CarDetailInfo carDetail;

    InquiryClickListener(CarDetailOverviewFragment fragment, CarDetailInfo carDetail) {
        this.fragment = fragment;
        this.carDetail = carDetail;
    }

    @Override
    public void onClick(View inquiry) {
        InquiryActivity.startSpecial(fragment.activity,
                "", carDetail);
    }
}
