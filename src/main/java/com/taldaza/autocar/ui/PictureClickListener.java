/*
 * Click handler bound to one list position. In find mode it opens PictureDetailActivity.startFind
 * with the target id. Otherwise it calls startSpecial with the activity title, target id and
 * isSpecial flag. The position is passed in both cases.
 */
package com.taldaza.autocar.ui;

import android.view.View;

class PictureClickListener implements View.OnClickListener {

    final PictureListActivity.PictureAdapter adapter;
    final int position;

    PictureClickListener(PictureListActivity.PictureAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.activity.isFind) {
            PictureDetailActivity.startFind(adapter.context, adapter.activity.targetId, position,
                    adapter.activity.isFind);
        } else {
            PictureDetailActivity.startSpecial(adapter.context, adapter.activity.title,
                    adapter.activity.targetId, position, adapter.activity.isSpecial);
        }
    }
}
