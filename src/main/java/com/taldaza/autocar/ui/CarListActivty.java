/*
 * Hosts a CarHomeFragment under a title bar as the car model selection screen. start launches it
 * for a result with a title, and onCreate substitutes a default heading when that title is empty.
 * initView then inflates the layout, sets the heading and swaps a new fragment into the
 * carlist_container slot in one committed transaction.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.fragment.CarHomeFragment;

public class CarListActivty extends BaseTitleActivity {
    private String title;
    private CarHomeFragment carListFragment;
    public boolean showTitle = true;

    public static final void start(Activity activity, String title) {
        Intent intent = new Intent(activity, CarListActivty.class);
        intent.putExtra("title", title);
        // Request code 2101 is what the caller's onActivityResult receives when this screen
        // finishes.
        activity.startActivityForResult(intent, 2101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "车型选择";
        }
        initView();
    }

    private void initView() {
        setContentView(R.layout.carlist_layout);
        titleCenterText.setText(title);
        carListFragment = new CarHomeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so any fragment already in the container is removed and only
        // one list is shown.
        transaction.replace(R.id.carlist_container, carListFragment);
        transaction.commit();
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

}
