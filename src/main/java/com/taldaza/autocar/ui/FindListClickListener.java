/*
 * Click handler for a gift row in FindListActivity's results: opens ConvertActivity from the
 * adapter's activity, titled with the gift name and keyed by its giftId.
 */
package com.taldaza.autocar.ui;

import android.view.View;

import com.taldaza.autocar.model.GiftItem;

class FindListClickListener implements View.OnClickListener {

    final FindListActivity.ResultAdapter adapter;
    final GiftItem item;

    FindListClickListener(FindListActivity.ResultAdapter adapter, GiftItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ConvertActivity.start(adapter.activity, item.name, item.giftId);
    }

}
