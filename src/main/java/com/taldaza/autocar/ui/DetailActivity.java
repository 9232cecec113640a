/*
 * Shows one car series, or one special-offer car when the flag is set, as two tab pages. start
 * packs title, id and flag into the intent; onCreate copies the id and flag into one Bundle given
 * to both fragments, adds each fragment to its container and shows the first tab. selectTab is
 * package-visible and also drives MyServerActivity's tabs.
 */
package com.taldaza.autocar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.fragment.CarDetailOverviewFragment;
import com.taldaza.autocar.ui.fragment.CarInfoFragment;

/**
 * One series (or one special-offer car) in two pages: the overview and the parameter table.
 */
public class DetailActivity extends BaseTitleActivity implements View.OnClickListener {

    public static void start(Context context, String title, String id, boolean isSpecial) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("isspecial", isSpecial);
        context.startActivity(intent);
    }

    private TextView[] tabs;
    private View[] containers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.detail_layout);
        titleCenterText.setText(intent.getStringExtra("title"));

        // The same id is stored under both "id" and "subind", and this one Bundle is set on both
        // fragments.
        Bundle args = new Bundle();
        args.putString("id", intent.getStringExtra("id"));
        args.putString("subind", intent.getStringExtra("id"));
        args.putBoolean("isspecial", intent.getBooleanExtra("isspecial", false));
        Fragment overview = new CarDetailOverviewFragment();
        overview.setArguments(args);
        Fragment info = new CarInfoFragment();
        info.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.detail_client1, overview).add(R.id.detail_client2, info).commit();

        // Tab i pairs with container i; onClick and selectTab rely on that order.
        tabs = new TextView[] {findViewById(clientLayout, R.id.detail_tab1),
                findViewById(clientLayout, R.id.detail_tab2)};
        containers = new View[] {findViewById(clientLayout, R.id.detail_client1),
                findViewById(clientLayout, R.id.detail_client2)};
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        selectTab(tabs, containers, 0);
    }

    // Also MyServerActivity's tabs: the tapped one is highlighted and its page shown.
    static void selectTab(TextView[] tabs, View[] containers, int index) {
        // The chosen tab gets blue text 0xff1e82d2 and a visible page; every other tab turns grey
        // 0xff666666 and its page goes GONE, taking no space. containers must be at least as long
        // as tabs.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(i == index ? 0xff1e82d2 : 0xff666666);
            containers[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than tabs[0] counts as the second tab; only the two tabs carry this
        // listener.
        selectTab(tabs, containers, v == tabs[0] ? 0 : 1);
    }

    @Override
    public void onLeftClick() {
        // The left title button simply closes the screen.
        finish();
    }

    @Override
    public void onRightClick() {
    }
}
