package com.taldaza.autocar.ui;

import android.view.View;

class PictureClickListener implements View.OnClickListener {

    final PictureListActivity.PictureAdapter holder;
    final int position;

    PictureClickListener(PictureListActivity.PictureAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The find branch always passes true for isFind. The other branch passes the title and
        // isSpecial instead.
        if (holder.activity.isFind) {
            PictureDetailActivity.startFind(holder.context, holder.activity.targetId, position,
                    holder.activity.isFind);
        } else {
            PictureDetailActivity.startSpecial(holder.context, holder.activity.title,
                    holder.activity.targetId, position, holder.activity.isSpecial);
        }
    }
}
