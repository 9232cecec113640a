/*
 * Lists the user's gift orders in two tabs. onCreate builds two OrderListFragment pages, the
 * second flagged "hasused", adds them to their containers and shows the first tab through
 * DetailActivity.selectTab, then requests the order list with the stored user's id. The ApiRequest
 * answers on the main thread: a parsed OrderListResult with status 0 goes to ServerRefreshTask
 * through the handler, anything else shows a toast. A result with request code 2121 removes the
 * returned orderId from the first tab.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.OrderListResult;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.fragment.OrderListFragment;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

/**
 * The user's gift orders in two tabs: unused ones (refundable, with detail) and used ones.
 */
public class MyServerActivity extends BaseTitleActivity implements View.OnClickListener, ApiCallback {

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, MyServerActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    OrderListFragment[] tabViews;
    private TextView[] tabs;
    private View[] containers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_server_layout);
        titleCenterText.setText(getIntent().getStringExtra("title"));

        tabViews = new OrderListFragment[2];
        // Index 1 gets hasused true; index i also matches tabs[i] and containers[i] below.
        for (int i = 0; i < 2; i++) {
            Bundle args = new Bundle();
            args.putBoolean("hasused", i == 1);
            tabViews[i] = new OrderListFragment();
            tabViews[i].setArguments(args);
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.server_client1, tabViews[0]).add(R.id.server_client2, tabViews[1]).commit();

        tabs = new TextView[] {findViewById(clientLayout, R.id.server_tab1),
                findViewById(clientLayout, R.id.server_tab2)};
        containers = new View[] {findViewById(clientLayout, R.id.server_client1),
                findViewById(clientLayout, R.id.server_client2)};
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        DetailActivity.selectTab(tabs, containers, 0);

        String url = "http://service.example/app/api/?c=gift&a=OrderList&user_id="
                + PreferenceHelper.loadUserInfo(this).userId;
        // Type 34 picks the parser; the empty cache key names no cached page and mode 1 leaves the
        // cache unwritten.
        new ApiRequest(this, this).execute(this, url, 34, "", 1);
    }

    @Override
    public void onClick(View v) {
        DetailActivity.selectTab(tabs, containers, v == tabs[0] ? 0 : 1);
    }

    @Override
    public void onSuccess(ApiRequest request, Object result, int type) {
        // onSuccess fires whatever status the server sent, so another result type or a nonzero
        // status is still reported as a failed load.
        if (result instanceof OrderListResult && ((OrderListResult) result).status == 0) {
            // The refresh runs as a later handler message, not inside this callback.
            handler.post(new ServerRefreshTask(this, (OrderListResult) result));
        } else {
            Toast.makeText(this, "获取订单失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(ApiRequest request, Object task, int netStatus) {
        // Every netStatus, a cancelled request included, gives the same network toast.
        Toast.makeText(this, "网络连接异常", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(ApiRequest request, int type) {
        Toast.makeText(this, "获取订单失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refunded order comes back from OrderDetailActivity and leaves the unused tab.
        if (requestCode == 2121 && resultCode == Activity.RESULT_OK && data != null) {
            // tabViews[0] is the unused-orders page, built with hasused false.
            tabViews[0].removeOrder(data.getStringExtra("orderId"));
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }
}
