/*
 * Lists the user's point-purchase history. onCreate reads the title extra and loads UserInfo from
 * PreferenceHelper. initView then binds the list inside the menu layout, wraps it in a StateView
 * showing loading, and requests the pay log for that user's id. onSuccess chooses between the
 * empty, content and error states and builds a PayLogAdapter over the returned items. The retry
 * listener reloads through the same StateView, so the request can be repeated from the error
 * state.
 */
package com.taldaza.autocar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.PayLogItem;
import com.taldaza.autocar.model.PayLogList;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.fragment.view.StateView;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

public class ConsumeActivity extends BaseTitleActivity implements View.OnClickListener,
        ApiCallback {
    private UserInfo userInfo;
    public String title;
    private StateView stateView;
    private RelativeLayout menuRoot;
    private ListView listView;
    private PayLogAdapter adapter;

    /**
     * Takes any Context and uses plain startActivity, so no result comes back to the caller.
     */
    public static final void start(Context activity, String title) {
        Intent intent = new Intent(activity, ConsumeActivity.class);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No default title is applied here; a missing extra leaves title null.
        title = getIntent().getStringExtra("title");
        // userInfo must be non-null with a userId, since initView and every retry read
        // userInfo.userId.
        userInfo = PreferenceHelper.loadUserInfo(this);
        initView();
    }

    private void initView() {
        setContentView(R.layout.menu_layout);
        titleCenterText.setText(title);
        menuRoot = findViewById(clientLayout, R.id.menu_root);
        listView = findViewById(clientLayout, R.id.menu_listview);
        stateView = new StateView(this, listView, menuRoot);
        stateView.setOnRetryListener(new ConsumeRetryListener());
        stateView.showLoading();
        loadPayLog(userInfo.userId);
    }

    private void loadPayLog(String uid) {
        // Requests page 1 with a page size of 100 in a single call; no later page is requested
        // anywhere in this class.
        String url = String.format("http://car.example/app/api/?c=pay&a=paylog&uid=%s&page=1&pagesize=100", uid);
        ApiRequest request = new ApiRequest(this, this);
        request.setRequestCode(37);
        // Request code 37 is the one onSuccess checks; replies carrying another code are ignored
        // there.
        request.execute(this, url, 37, "");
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

    private class ConsumeRetryListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            stateView.showLoading();
            loadPayLog(userInfo.userId);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFailure(ApiRequest request, Object task, int netStatus) {
        stateView.showError();
    }

    @Override
    public void onError(ApiRequest request, int requestCode) {
        stateView.showError();
    }

    @Override
    public void onSuccess(ApiRequest request, Object response, int requestCode) {
        if (requestCode == 37) {
            if (response instanceof PayLogList) {
                PayLogList payLogList = (PayLogList) response;
                // Status 0 with no items shows the empty state and status 0 with items shows the
                // list. Any other status, or a response that is not a PayLogList, shows the error
                // state.
                if (payLogList.status == 0) {
                    if (payLogList.items.size() == 0) {
                        stateView.showEmpty();
                    } else {
                        stateView.showContent();
                        // A new adapter is made on every successful load, including after a retry,
                        // and replaces the previous one on the list.
                        adapter = new PayLogAdapter(this);
                        adapter.setData(payLogList);
                        listView.setAdapter(adapter);
                    }
                } else {
                    stateView.showError();
                }
            } else {
                stateView.showError();
            }
        }
    }

    public class PayLogAdapter extends BaseAdapter {

        private Context context;
        private PayLogList data;

        class PayLogViewHolder {
            public TextView nameText;
            public TextView timeText;
            public ViewGroup itemRoot;
            public TextView pointsText;
        }

        public PayLogAdapter(Context context) {
            super();
            this.context = context;
        }

        public void setData(PayLogList data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // A null data and an empty item list both give 0 rows; otherwise there is one row per
            // item.
            return data != null && data.items.size() > 0 ? data.items.size() : 0;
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
            PayLogViewHolder holder;
            if (convertView == null) {
                holder = new PayLogViewHolder();
                convertView = View.inflate(context, R.layout.consume_list_item, null);
                holder.itemRoot = findViewById(convertView, R.id.consume_item_root);
                holder.pointsText = findViewById(convertView, R.id.consume_jifen_text);
                holder.nameText = findViewById(convertView, R.id.consume_normal_text_name);
                holder.timeText = findViewById(convertView, R.id.consume_normal_text_time);
                convertView.setTag(holder);
            } else {
                holder = (PayLogViewHolder) convertView.getTag();
            }
            // Each row shows 购买 plus the points count plus 积分, the time string as given, and the
            // amount negated with 元; e.g. points 50 and amount 5 give 购买50积分 and -5 元.
            PayLogItem item = data.items.get(position);
            holder.nameText.setText("购买" + item.points + "积分");
            holder.timeText.setText(item.time);
            holder.pointsText.setText("-" + item.amount + " 元");
            return convertView;
        }

    }

}
