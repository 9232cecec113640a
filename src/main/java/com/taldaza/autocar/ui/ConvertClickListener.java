/*
 * Dialog button handler whose action is fixed by type at construction. 1 opens the order detail
 * screen for the exchange result's orderId. 2 opens ScoreFeeActivity for the activity user's
 * phone. Any other value does nothing.
 */
package com.taldaza.autocar.ui;

import android.content.DialogInterface;

import com.taldaza.autocar.model.ExchangeResult;

class ConvertClickListener implements DialogInterface.OnClickListener {

    final ConvertActivity activity;
    final int type;
    final ExchangeResult order;

    ConvertClickListener(ConvertActivity activity, int type,
            ExchangeResult order) {
        this.activity = activity;
        this.type = type;
        this.order = order;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (type == 1) {
            // 订单
            OrderDetailActivity.start(activity, "订单详情", order.orderId);
        } else if (type == 2) {
            ScoreFeeActivity.start(activity, "", activity.user.phone);
        }
    }
}
