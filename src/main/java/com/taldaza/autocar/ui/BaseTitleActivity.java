/*
 * Wraps each subclass's layout inside the shared base_layout frame, which has a title bar with
 * left, centre and right areas. Title-bar clicks and the back key are routed to the abstract
 * onLeftClick and onRightClick. setContentView looks up the title views, so it must run before
 * setLeftButtonVisible or setRightButtonVisible. It makes the left area visible and clickable; the
 * right area keeps its layout state until setRightButtonVisible(true) is called. onResumeHook runs
 * after the framework's onResume and onStopHook before its onStop. Both give subclasses empty
 * points to override.
 */
package com.taldaza.autocar.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldaza.autocar.R;

public abstract class BaseTitleActivity extends BaseActivity {

    protected ViewGroup clientLayout;
    protected ViewGroup titleLeftContainer;
    protected TextView titleCenterText;
    protected TextView titleRightContainer;

    /**
     * Created in onCreate on the thread running it, so subclasses can post work back to that
     * thread.
     */
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public void setContentView(int layoutResId) {
        // The given id is not set directly: base_layout becomes the content, and layoutResId is
        // inflated into its client area below.
        super.setContentView(R.layout.base_layout);
        
        ViewGroup view = ((ViewGroup) findViewById(R.id.base_title_container));
        titleLeftContainer = (ViewGroup) view.findViewById(R.id.title_left_container);
        titleCenterText = (TextView) view.findViewById(R.id.title_center_text);
        titleRightContainer = (TextView) view.findViewById(R.id.title_right_container);
        // The left area is shown and wired to onLeftClick by default; call
        // setLeftButtonVisible(false) afterwards to hide it.
        setLeftButtonVisible(true);
        
        clientLayout = ((ViewGroup) findViewById(R.id.client_layout));
        // A zero or negative id leaves the client area empty, so a subclass can pass 0 and fill
        // clientLayout itself.
        if (layoutResId > 0) {
            // Inflated with a null parent, so the root's own layout params are dropped and
            // replaced by the match-parent, centred params built next.
            View clientView = LayoutInflater.from(this).inflate(layoutResId, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            clientLayout.addView(clientView, layoutParams);
        }
    }

    public void setLeftButtonVisible(boolean visible) {
        if (visible) {
            titleLeftContainer.setVisibility(View.VISIBLE);
            titleLeftContainer.setOnClickListener(new TitleClickListener());
        } else {
            // INVISIBLE keeps the area's space in the layout; the listener attached earlier is not
            // removed.
            titleLeftContainer.setVisibility(View.INVISIBLE);
        }
    }
    
    public void setRightButtonVisible(boolean visible) {
        if (visible) {
            titleRightContainer.setVisibility(View.VISIBLE);
            titleRightContainer.setOnClickListener(new TitleClickListener());
        } else {
            titleRightContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        onResumeHook();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        onStopHook();
        super.onStop();
    }

    public void onStopHook() {

    }

    public void onResumeHook() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean consumed;
        switch (keyCode) {
            // The search key is consumed here, so the framework never gets to act on it.
            case KeyEvent.KEYCODE_SEARCH:
                consumed = true;
                break;
            // Back goes to onLeftClick instead of the default finish, so the subclass decides
            // whether to leave; returning true stops the framework from also closing the activity.
            case KeyEvent.KEYCODE_BACK:
                onLeftClick();
                consumed = true;
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }

        return consumed;
    }

    /**
     * 用户点击左键处理方法
     */
    public abstract void onLeftClick();

    /**
     * 用户点击右键处理方法
     */
    public abstract void onRightClick();

    /**
     * Dispatches on the clicked view's id, so it only acts for the two title areas.
     */
    private class TitleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_container:
                    onLeftClick();
                    break;
                case R.id.title_right_container:
                    onRightClick();
                    break;

                default:
                    break;
            }
        }
    }

}
