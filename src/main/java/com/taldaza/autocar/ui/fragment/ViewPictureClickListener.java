/*
 * Click handler tied to one car detail item; it opens the picture list for that car by its sId,
 * titled with the car name, passing true as the last argument.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;

import com.taldaza.autocar.model.CarDetailInfo;
import com.taldaza.autocar.ui.PictureListActivity;

class ViewPictureClickListener implements View.OnClickListener {

    final CarDetailInfo item;
    final CarDetailOverviewFragment fragment;

    ViewPictureClickListener(CarDetailOverviewFragment fragment, CarDetailInfo item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        PictureListActivity.startBySid(fragment.activity, item.carName, item.sId, true);
    }

}
