/*
 * Hosts the app's three bottom tabs. Each tab pairs a clickable container, an icon, a content
 * container and a LazyLoadFragment, all kept in parallel arrays indexed 0 to 2. A click sets
 * currentTab and calls refreshTabs, which swaps the icons, shows only the current content
 * container, attaches that tab's fragment the first time it is shown and asks it to load data.
 * Results from started activities are routed either to a tab switch or to the third tab's
 * fragment. The push agent is enabled on creation, and the back key asks for confirmation before
 * leaving.
 */
package com.taldaza.autocar.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.fragment.DiscountFragment;
import com.taldaza.autocar.ui.fragment.FindFragment;
import com.taldaza.autocar.ui.fragment.LazyLoadFragment;
import com.taldaza.autocar.ui.fragment.UserHomeFragment;
import com.umeng.message.PushAgent;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens the tab screen with no extras, so the first tab shown is always currentTab's default
     * of 1.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    private View rootView = null;

    private int[] normalIcons;
    private int[] selectedIcons;

    private ViewGroup[] tabContainers;
    private ImageView[] tabIcons;
    private LazyLoadFragment[] tabFragments;
    private ViewGroup[] clientContainers;
    private int[] clientIds;
    /**
     * Per tab, whether its fragment has already been committed into its content container.
     */
    private Boolean[] tabLoaded;

    /**
     * Index into every parallel array. It starts at 1, so the second (find) tab is shown first,
     * and a value outside 0 to 2 would overrun the arrays in refreshTabs.
     */
    private int currentTab = 1;
    private PushAgent pushAgent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wizard is started on top, but this method still goes on to build the main layout and
        // enable push.
        if (!PreferenceHelper.isFirstLogin(this)) {
            startActivity(new Intent(this, WizzardActivity.class));
        }
        rootView = LayoutInflater.from(this).inflate(R.layout.main_layout, null);
        setContentView(rootView);
        initViews();
        pushAgent = PushAgent.getInstance(this);
        pushAgent.enable();
    }

    private void initViews() {

        normalIcons = new int[] {
                R.drawable.tab_disc_selector,
                R.drawable.tab_find_selector,
                R.drawable.tab_user_selector
        };

        selectedIcons =new int[] {
                R.drawable.tab_disc_p,
                R.drawable.tab_find_p,
                R.drawable.tab_user_p
        };

        tabContainers = new ViewGroup[3];
        tabIcons = new ImageView[3];
        // Array index i maps to layout ids numbered i+2; for example, index 0 is main_tab2 and
        // main_client2. The same order is used for the icons, fragments and client ids.
        tabContainers[0] = findViewById(rootView, R.id.main_tab2_container);
        tabIcons[0] = findViewById(rootView, R.id.main_tab2_img);
        tabContainers[0].setOnClickListener(this);
        tabContainers[1] = findViewById(rootView, R.id.main_tab3_container);
        tabIcons[1] = findViewById(rootView, R.id.main_tab3_img);
        tabContainers[1].setOnClickListener(this);
        tabContainers[2] = findViewById(rootView, R.id.main_tab4_container);
        tabIcons[2] = findViewById(rootView, R.id.main_tab4_img);
        tabContainers[2].setOnClickListener(this);

        tabFragments = new LazyLoadFragment[3];
        tabFragments[0] = new DiscountFragment();
        tabFragments[1] = new FindFragment();
        tabFragments[2] = new UserHomeFragment();

        clientContainers = new ViewGroup[3];
        clientIds = new int[] {
                R.id.main_client2,
                R.id.main_client3,
                R.id.main_client4
        };
        clientContainers[0] = findViewById(rootView, R.id.main_client2);
        clientContainers[1] = findViewById(rootView, R.id.main_client3);
        clientContainers[2] = findViewById(rootView, R.id.main_client4);

        // Boolean elements start as null. Each is set to false so the unboxing in refreshTabs
        // never meets null.
        tabLoaded = new Boolean[3];
        for (int i = 0; i < tabLoaded.length; i++) {
            tabLoaded[i] = false;
        }

        // Runs once with the default tab, so that tab's fragment is attached and loaded at
        // startup.
        refreshTabs();
    }

    public void refreshTabs() {

        for (int i = 0; i < 3; i++) {
            if (i == currentTab) {
                tabIcons[i].setImageResource(selectedIcons[currentTab]);
            } else {
                tabIcons[i].setImageResource(normalIcons[i]);
            }
        }

        clientContainers[currentTab].setVisibility(View.VISIBLE);
        // Each fragment is committed into its container only once. Later visits only toggle the
        // container's visibility instead of replacing the fragment again.
        if (!tabLoaded[currentTab]) {
            tabLoaded[currentTab] = true;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(clientIds[currentTab], tabFragments[currentTab]);
            transaction.commit();
        }

        for (int i = 0; i < tabLoaded.length; i++) {
            if (i == currentTab) {
                continue;
            } else {
                clientContainers[i].setVisibility(View.GONE);
            }
        }
        // loadData runs on every selection, including the first, not only when the fragment is
        // attached.
        onTabSelected(currentTab);
    }


    /**
     * The parameter shadows the field. The loop calls loadData only on the one fragment whose
     * index matches.
     */
    private void onTabSelected(int currentTab) {
        for (int i = 0; i < 3; i++) {
            if (i == currentTab) {
                tabFragments[i].loadData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen reloads the third tab's fragment only while that tab is
        // current. The other tabs reload only when selected.
        if (currentTab == 2) {
            tabFragments[2].loadData();
        }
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
        boolean result = false;
        // Back is consumed and shows a confirm dialog. Leaving is handed to MainExitListener, and
        // the negative button only dismisses the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定要退出车悦天下？");
            builder.setPositiveButton("确定", new MainExitListener(this));
            builder.setNegativeButton("取消", null);
            builder.show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return  result;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.main_tab2_container:
                currentTab = 0;
                refreshTabs();
                break;
            case R.id.main_tab3_container:
                currentTab = 1;
                refreshTabs();
                break;
            case R.id.main_tab4_container:
                currentTab = 2;
                refreshTabs();
                break;
        }
    }

    public void selectFindTab(){
        currentTab = 1;
        refreshTabs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 with RESULT_OK jumps to the find tab, and 1002 or 1003 with RESULT_OK are
        // forwarded to the third tab's fragment. Any other code or result is ignored.
        if(requestCode == 1001 && resultCode == RESULT_OK){
            selectFindTab();
        }else if((requestCode == 1002
                || requestCode == 1003) && resultCode == RESULT_OK){
            tabFragments[2].onActivityResult(requestCode,resultCode,data);
        }
    }
}
