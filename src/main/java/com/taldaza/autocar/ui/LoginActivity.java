/*
 * Signs a user in with a phone number and password and returns the UserInfo to the activity that
 * started it with request code 1001. onClick checks both fields and shows a message under each
 * field that fails. When both pass, it shows a cancelable progress dialog and passes the
 * credentials and the auto-login choice to LoginManager, with this activity as the callback.
 * onUserInfo or onError then ends the attempt, unless the attempt was cancelled, in which case the
 * response is ignored. Typing in a field hides that field's error tip.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.LoginManager;

public class LoginActivity extends BaseTitleActivity implements View.OnClickListener, LoginManager.LoginCallback {
    private String title;
    private String account = "10000000000";
    private String password = "PASSWORD_PLACEHOLDER";

    private EditText phoneEdit;
    private TextView phoneTip;
    private EditText passwordEdit;
    private TextView passwordTip;
    private CheckBox autoLoginCheck;
    private TextView forgotPasswordText;
    private TextView confirmButton;
    private TextView registerText;

    private ProgressDialog progressDialog;
    /**
     * Read by both login callbacks; when true, the response is ignored and the flag is reset. Each
     * new attempt starts with it false.
     */
    boolean loginCancelled;

    /**
     * Request code 1001 is the code InquiryActivity.onActivityResult checks to send the inquiry
     * again after login.
     */
    public static final void startForResult(Activity activity, String title) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // InquiryActivity passes an empty title, so its logins always use this default.
        if (TextUtils.isEmpty(title)) {
            title = "登录";
        }
        initViews();
    }

    private void initViews() {
        this.setContentView(R.layout.login_layout);
        titleCenterText.setText(title);
        phoneEdit = findViewById(clientLayout, R.id.login_name_edit);
        // Each watcher holds its own EditText, so it can hide only the matching tip.
        phoneEdit.addTextChangedListener(new FieldTextWatcher(phoneEdit));
        phoneTip = findViewById(clientLayout, R.id.login_name_tip);
        passwordEdit = findViewById(clientLayout, R.id.login_password_edit);
        passwordEdit.addTextChangedListener(new FieldTextWatcher(passwordEdit));
        passwordTip = findViewById(clientLayout, R.id.login_password_tip);
        autoLoginCheck = findViewById(clientLayout, R.id.login_auto_check);
        forgotPasswordText = findViewById(clientLayout, R.id.login_password_lose);
        forgotPasswordText.setOnClickListener(this);
        confirmButton = findViewById(clientLayout, R.id.login_comfirm);
        confirmButton.setOnClickListener(this);
        registerText = findViewById(clientLayout, R.id.login_text_register);
        registerText.setOnClickListener(this);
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
        // Both checks run even when the first fails, so both error tips can show at once.
        boolean error;
        switch (v.getId()) {
            case R.id.login_comfirm:
                error = false;
                String errm = validatePhone();
                if (!TextUtils.isEmpty(errm)) {
                    phoneTip.setVisibility(View.VISIBLE);
                    phoneTip.setText(errm);
                    error = true;
                }

                errm = validatePassword();
                if (!TextUtils.isEmpty(errm)) {
                    passwordTip.setVisibility(View.VISIBLE);
                    passwordTip.setText(errm);
                    error = true;
                }

                if (error == false) {
                    // The fields are read again here, so the values sent are the ones on screen at
                    // the moment of the click.
                    account = phoneEdit.getEditableText().toString();
                    password = passwordEdit.getEditableText().toString();
                    boolean checked = autoLoginCheck.isChecked();
                    this.showProgress();
                    LoginManager.getInstance().login(this, account, password, checked, this);
                }
                break;

            case R.id.login_password_lose:
                RegisterActivity.start(this, null, 1);
                break;

            case R.id.login_text_register:
                RegisterActivity.start(this, null, 0);
                break;
        }
    }

    public class FieldTextWatcher implements TextWatcher {
        private EditText watchedEdit;
        private CharSequence lastText;

        public FieldTextWatcher(EditText edit) {
            watchedEdit = edit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * INVISIBLE hides the tip but keeps its space, so the layout does not shift as the user
         * types.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals(lastText)) {
                if (watchedEdit == phoneEdit) {
                    phoneTip.setVisibility(View.INVISIBLE);

                } else if (watchedEdit == passwordEdit) {
                    passwordTip.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private String validatePhone() {
        String phone = phoneEdit.getEditableText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            return "请输入正确11位手机号码";
        } else {
            return null;
        }
    }

    private String validatePassword() {
        String password = passwordEdit.getEditableText().toString();
        // Only the minimum of 6 characters is checked here.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            return "密码应为6-16个英文字母或数字";
        } else {
            return null;
        }
    }

    private void showProgress() {
        // The flag is reset before each attempt, so a cancel from an earlier attempt does not hide
        // this one's response.
        loginCancelled = false;
        progressDialog = ProgressDialog.show(this, null, "正在请求...", true, true,
                new LoginCancelListener(this));
    }

    private void hideProgress() {
        // The null check lets this run safely when no dialog is showing, and clearing the field
        // stops a second dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onUserInfo(UserInfo session) {
        if (loginCancelled) {
            loginCancelled = false;
            return;
        }
        hideProgress();
        Intent intent = new Intent();
        intent.putExtra("userinfo", session);
        setResult(Activity.RESULT_OK, intent);
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onError(String msg) {
        if (loginCancelled) {
            loginCancelled = false;
            return;
        }
        hideProgress();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
