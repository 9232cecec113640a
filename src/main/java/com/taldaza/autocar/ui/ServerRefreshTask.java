package com.taldaza.autocar.ui;

import com.taldaza.autocar.model.ServerInfo;

class ServerRefreshTask implements Runnable {

    final MyServerActivity activity;
    final ServerInfo server;

    ServerRefreshTask(MyServerActivity activity, ServerInfo server) {
        this.activity = activity;
        this.server = server;
    }

    /**
     * Expects tabViews to hold at least two entries; fewer throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void run() {
        activity.tabViews[0].setData(server.firstTabData);
        activity.tabViews[1].setData(server.secondTabData);
    }
}
