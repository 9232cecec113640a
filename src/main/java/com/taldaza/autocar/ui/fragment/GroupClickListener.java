/*
 * On click opens the picture list for the captured car detail, titled with its carName, selected
 * by its sId and passing true as the last flag; the fragment's activity starts it.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;

import com.taldaza.autocar.model.CarDetailInfo;
import com.taldaza.autocar.ui.PictureListActivity;

class GroupClickListener implements View.OnClickListener {
	final OverviewFragment fragment;
	final CarDetailInfo carDetail;

	GroupClickListener(OverviewFragment fragment, CarDetailInfo carDetail) {
		this.fragment = fragment;
		this.carDetail = carDetail;
	}

	@Override
	public void onClick(View v) {
		PictureListActivity.startBySid(fragment.activity, carDetail.carName, carDetail.sId, true);
	}
}
