package com.taldaza.autocar.ui.fragment;

import com.taldaza.autocar.ui.fragment.view.TabScrollView;

class TabSelectListener implements TabScrollView.OnTabSelectListener {

    final CarDetailOverviewFragment.OverviewAdapter holder;

    TabSelectListener(CarDetailOverviewFragment.OverviewAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onTabSelected(int position) {
        holder.selectedGroup = position;
        holder.fragment.adapter.notifyDataSetChanged();
    }

}
