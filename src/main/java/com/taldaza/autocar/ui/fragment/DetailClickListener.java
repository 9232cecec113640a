/*
 * On click opens the inquiry screen for the captured car detail, passing an empty string as the
 * second argument and starting from the fragment's activity field.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;

import com.taldaza.autocar.model.CarDetailInfo;
import com.taldaza.autocar.ui.InquiryActivity;

class DetailClickListener implements View.OnClickListener {
	final OverviewFragment fragment;
	final CarDetailInfo carDetail;

	DetailClickListener(OverviewFragment fragment, CarDetailInfo carDetail) {
		this.fragment = fragment;
		this.carDetail = carDetail;
	}

	@Override
	public void onClick(View v) {
		InquiryActivity.startSpecial(fragment.activity, "", carDetail);
	}
}
