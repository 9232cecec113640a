/*
 * Tab listener that stores the chosen tab index as the overview adapter's selected group, then
 * tells the fragment's list adapter to rebind its rows so that group's content shows.
 */
package com.taldaza.autocar.ui.fragment;

import com.taldaza.autocar.ui.fragment.view.TabScrollView;

class TabSelectListener implements TabScrollView.OnTabSelectListener {

    final CarDetailOverviewFragment.OverviewAdapter adapter;

    TabSelectListener(CarDetailOverviewFragment.OverviewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onTabSelected(int position) {
        adapter.selectedGroup = position;
        adapter.fragment.adapter.notifyDataSetChanged();
    }

}
