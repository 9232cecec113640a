/*
 * Runnable that pushes a fetched order list into MyServerActivity's first two tab views: unused
 * orders go to tab 0 and used orders to tab 1.
 */
package com.taldaza.autocar.ui;

import com.taldaza.autocar.model.OrderListResult;

class ServerRefreshTask implements Runnable {

    final MyServerActivity activity;
    final OrderListResult result;

    ServerRefreshTask(MyServerActivity activity, OrderListResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        activity.tabViews[0].setOrders(result.unusedOrders);
        activity.tabViews[1].setOrders(result.usedOrders);
    }
}
