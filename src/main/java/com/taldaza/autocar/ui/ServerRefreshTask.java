package com.taldaza.autocar.ui;

import com.taldaza.autocar.model.OrderListResult;

class ServerRefreshTask implements Runnable {

    final MyServerActivity activity;
    final OrderListResult server;

    ServerRefreshTask(MyServerActivity activity, OrderListResult server) {
        this.activity = activity;
        this.server = server;
    }

    /**
     * Expects tabViews to hold at least two entries; fewer throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void run() {
        activity.tabViews[0].setOrders(server.unusedOrders);
        activity.tabViews[1].setOrders(server.usedOrders);
    }
}
