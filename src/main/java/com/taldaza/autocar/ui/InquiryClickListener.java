package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.ShopListResult;
import com.taldaza.autocar.service.PreferenceHelper;

class InquiryClickListener implements View.OnClickListener {

    final InquiryActivity.ShopAdapter holder;
    final ShopListResult.ShopItem item;

    InquiryClickListener(InquiryActivity.ShopAdapter holder, ShopListResult.ShopItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The shop id is stored before the login check so it survives the login round trip and can
        // be submitted afterwards.
        holder.activity.pendingShopId = item.shopId;

        // User info is reloaded from preferences on each click, so a login finished elsewhere is
        // seen here.
        holder.activity.userInfo = PreferenceHelper.loadUserInfo(holder.activity);
        if (holder.activity.userInfo == null) {
            // 需要登录
            LoginActivity.startForResult(holder.activity, "");
        } else {
            holder.activity.submitInquiry(holder.activity.pendingShopId);
        }
    }

}
