/*
 * Click handler for a shop row: records the shop id on InquiryActivity and reloads saved user
 * info, then sends the inquiry at once or opens login when no user is stored.
 */
package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.ShopListResult;
import com.taldaza.autocar.service.PreferenceHelper;

class InquiryClickListener implements View.OnClickListener {

    final InquiryActivity.ShopAdapter adapter;
    final ShopListResult.ShopItem item;

    InquiryClickListener(InquiryActivity.ShopAdapter adapter, ShopListResult.ShopItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Stored on the activity before the login check, so the choice is kept even when this
        // click ends in LoginActivity instead of a submission.
        adapter.activity.pendingShopId = item.shopId;

        // Reloaded on every click, so a login or logout since the list appeared is taken into
        // account.
        adapter.activity.userInfo = PreferenceHelper.loadUserInfo(adapter.activity);
        if (adapter.activity.userInfo == null) {
            // 需要登录
            LoginActivity.startForResult(adapter.activity, "");
        } else {
            adapter.activity.submitInquiry(adapter.activity.pendingShopId);
        }
    }

}
