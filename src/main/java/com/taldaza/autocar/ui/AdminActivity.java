/*
 * Displays the account's nickname and a masked phone number, and links to password change. start
 * passes a title and a serialized UserInfo. onCreate reads both, defaulting the title when it is
 * empty, and initView binds three views from the client area and fills them. It also registers
 * this activity as the modify button's click handler, and that button opens PasswordModifyActivity
 * with the same UserInfo.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.UserInfo;

public class AdminActivity extends BaseTitleActivity implements View.OnClickListener {
    private String title;
    private UserInfo userInfo;
    private TextView nameView;
    private TextView phoneView;
    private TextView modifyButton;

    /**
     * UserInfo travels as a Serializable extra and is read back with getSerializableExtra in
     * onCreate; request code 1001 reaches the caller's onActivityResult.
     */
    public static final void start(Activity activity, String title, UserInfo userInfo) {
        Intent intent = new Intent(activity, AdminActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("userinfo", userInfo);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        userInfo = (UserInfo) intent.getSerializableExtra("userinfo");
        if (TextUtils.isEmpty(title)) {
            title = "账号与安全";
        }
        initView();
    }

    private void initView() {
        setContentView(R.layout.admin_layout);
        titleCenterText.setText(title);
        nameView = findViewById(clientLayout, R.id.admin_text1);
        phoneView = findViewById(clientLayout, R.id.admin_text2);
        modifyButton = findViewById(clientLayout, R.id.admin_btn_modify);
        modifyButton.setOnClickListener(this);
        // userInfo must be present in the intent, since both this line and the phone masking below
        // dereference it.
        nameView.setText(userInfo.nickname);
        // Keeps the first three characters and everything from index 7 on, masking indices 3 to 6:
        // 13812345678 becomes 138****5678. phone needs at least seven characters or substring
        // throws.
        String phoneFormat = userInfo.phone.substring(0, 3) + "****" + userInfo.phone.substring(7);
        phoneView.setText(phoneFormat);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.admin_btn_modify:
                PasswordModifyActivity.startForUser(this, "修改密码", userInfo);
                break;

            default:
                break;
        }
    }
}
