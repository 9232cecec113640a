/*
 * Lets the user pick a province and then a city from area lists fetched over HTTP. The province
 * list, loaded with code "1", fills the main content of a MenuDrawer, and showSubArea opens the
 * drawer's menu and loads the areas for a given code into the menu list. Both loads share request
 * code 17 and carry their area code as the request tag. onSuccess, onFailure and onError route
 * each reply to the province views or to the sub-level StateView by checking whether that tag is
 * "1".
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.AreaList;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

import net.simonvt.menudrawer.MenuDrawer;

public class CityActivity extends BaseTitleActivity implements ApiCallback {

    private String title;
    private ListView contentListView;
    public RelativeLayout menuView;
    public ListView menuListView;
    public MenuDrawer menuDrawer;
    private RelativeLayout rootView;
    private StateView stateView;
    private AreaAdapter provinceAdapter;
    StateView subStateView;
    String provinceName;
    private AreaAdapter cityAdapter;

    public static final void start(Activity activity, String title) {
        Intent intent = new Intent(activity, CityActivity.class);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, 2001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "选择城市";
        }
        initView();
    }

    private void initView() {
        setContentView(R.layout.city_layout);
        titleCenterText.setText(title);
        // Inflated without a parent because initMenu hands it to the drawer as its content view,
        // so it must exist before initMenu runs.
        contentListView = (ListView) View.inflate(this, R.layout.city_listview, null);
        rootView = findViewById(clientLayout, R.id.city_root);
        // initMenu reads rootView and contentListView, and the StateView below needs menuDrawer,
        // so this order must hold.
        initMenu();
        stateView = new StateView(this, menuDrawer, rootView);
        stateView.setOnRetryListener(new CityRetryListener());
        showLoading();
        loadAreas("1");
    }

    private void initMenu() {
        menuView = (RelativeLayout) View.inflate(this, R.layout.menu_layout, null);
        menuListView = findViewById(menuView, R.id.menu_listview);
        menuDrawer = findViewById(rootView, R.id.slidingmenumain);
        menuDrawer.setMenuView(menuView);
        menuDrawer.setContentView(contentListView);
        // With touch mode none the menu cannot be swiped open; it opens only through openMenu in
        // showSubArea.
        menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
    }

    private void loadAreas(String code) {
        // The area code goes into the query and is also set as the tag, which the callbacks use to
        // tell a province reply ("1") from a sub-level reply.
        String url = String.format("http://car.example/app/api/?c=sys&a=area&code=%s", code);
        ApiRequest request = new ApiRequest(this, this);
        request.setRequestCode(17);
        request.setTag(code);
        // The last argument is built from the code, e.g. "city_1" for provinces, so each area
        // level passes its own string.
        request.execute(this, url, 17, "city_" + code);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onLeftClick() {
        finish();
    }

    private class CityRetryListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showLoading();
            loadAreas("1");
        }
    }

    /**
     * 显示省下面的市
     */
    void showSubArea(String code) {
        // subStateView is built on the first call and reused afterwards; its retry listener is
        // bound to the code of that first call.
        if (subStateView == null) {
            subStateView = new StateView(this, menuListView, menuView);
            subStateView.setOnRetryListener(new CityClickListener(this, code));
        }
        // Stops the drawer's parent from intercepting touch events while the menu is open.
        menuDrawer.getParent().requestDisallowInterceptTouchEvent(true);
        menuDrawer.openMenu();
        if (subStateView != null) {
            subStateView.showLoading();
        }
        loadAreas(code);
    }

    @Override
    public void onSuccess(ApiRequest request, Object response, int requestCode) {
        // A reply counts as data only if it is an AreaList with status 0; anything else falls
        // through to the empty state of the level its tag names.
        if (requestCode == 17) {
            String code = request.getTag();
            if (response instanceof AreaList) {
                AreaList area = (AreaList) response;
                if (area.status == 0) {
                    if ("1".equals(code)) {
                        showContent();
                        // Each adapter is created once; later loads only swap its data and notify
                        // the list, keeping the same adapter attached.
                        if (provinceAdapter == null) {
                            provinceAdapter = new AreaAdapter(this, 0);
                            provinceAdapter.setData(area);
                            contentListView.setAdapter(provinceAdapter);
                        } else {
                            provinceAdapter.setData(area);
                            provinceAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A sub-level reply only follows showSubArea, which is where subStateView
                        // is created.
                        subStateView.showContent();
                        if (cityAdapter == null) {
                            cityAdapter = new AreaAdapter(this, 1);
                            cityAdapter.setData(area);
                            menuListView.setAdapter(cityAdapter);
                        } else {
                            cityAdapter.setData(area);
                            cityAdapter.notifyDataSetChanged();
                        }
                    }
                    return;
                }
            }
            if ("1".equals(code)) {
                showEmpty();
            } else {
                subStateView.showEmpty();
            }
        }
    }

    @Override
    public void onFailure(ApiRequest request, Object task, int netStatus) {
        // Network failures and errors both go to the error state of the level named by the tag,
        // leaving the other level untouched.
        String code = request.getTag();
        if ("1".equals(code)) {
            showError();
        } else {
            subStateView.showError();
        }
    }

    @Override
    public void onError(ApiRequest request, int requestCode) {
        String code = request.getTag();
        if ("1".equals(code)) {
            showError();
        } else {
            subStateView.showError();
        }
    }

    public void showEmpty() {
        stateView.showEmpty();
    }

    public void showLoading() {
        stateView.showLoading();
    }

    public void showError() {
        stateView.showError();
    }

    public void showContent() {
        stateView.showContent();
    }

    /**
     * Binds an AreaList to rows by position, reading names and codes at the same index. The row
     * count comes from codes, so names must be parallel to it and at least as long.
     */
    public class AreaAdapter extends BaseAdapter {
        final CityActivity activity = CityActivity.this;
        public Context context;
        public AreaList data;
        int level; // 0 省 1 市

        class CityViewHolder {
            public TextView nameView;
        }

        public AreaAdapter(Context context, int level) {
            super();
            this.context = context;
            this.level = level;
        }

        public void setData(AreaList data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data != null ? data.codes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder;
            // View-holder reuse: a fresh row inflates and caches its TextView in the tag, and a
            // recycled row reads it back.
            if (convertView == null) {
                holder = new CityViewHolder();
                convertView = View.inflate(context, R.layout.search_list_item, null);
                holder.nameView = findViewById(convertView, R.id.search_list_text);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }
            String name = data.names.get(position);
            String code = data.codes.get(position);
            holder.nameView.setText(name);
            // A new listener is attached on every bind, so a recycled row carries the name and
            // code of its current position.
            convertView.setOnClickListener(new CityItemClickListener(this, name, code));
            return convertView;
        }
    }

}
