/*
 * Lets the user set a new password in one of two modes, chosen by the intent's state extra. Mode 0
 * identifies the account by mobile number. Mode 1 uses a UserInfo and also requires the current
 * password, checked against the saved Session. The confirm button validates the fields, shows a
 * cancellable progress dialog and sends the change request, and error tips under the fields are
 * cleared as their text changes. On success mode 0 simply finishes, while mode 1 saves the new
 * password and logs in again through LoginManager, returning to MainActivity when that completes.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.ApiResult;
import com.taldaza.autocar.model.Session;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.LoginManager;
import com.taldaza.autocar.service.PreferenceHelper;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

public class PasswordModifyActivity extends BaseTitleActivity implements View.OnClickListener, ApiCallback, LoginManager.LoginCallback {

    /**
     * Both starters use request code 1001 and differ only in the state extra and in whether a
     * mobile number or a UserInfo is passed.
     */
    public static final void startForMobile(Activity activity, String title, String mobile) {
        Intent intent = new Intent(activity, PasswordModifyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("mobile", mobile);
        intent.putExtra("state", 0);
        activity.startActivityForResult(intent, 1001);
    }

    public static final void startForUser(Activity activity, String title, UserInfo info) {
        Intent intent = new Intent(activity, PasswordModifyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("info", info);
        intent.putExtra("state", 1);
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * 0 -- 按手机号修改
     * 1 -- 按用户信息修改
     */
    public int state;

    private TextView confirmButton;
    private String title;
    private EditText currentPasswordEdit;
    private TextView currentPasswordTip;
    private EditText newPasswordEdit;
    private TextView newPasswordTip;
    private EditText confirmPasswordEdit;
    private TextView confirmPasswordTip;
    private String mobile;
    private UserInfo userInfo;
    /**
     * Saved login, loaded only in mode 1. Its password is what checkCurrentPassword compares
     * against.
     */
    private Session userAccount;
    private ProgressDialog progressDialog;
    private boolean passwordChanged = false;
    /**
     * Kept from submitPassword so onSuccess can save the new password and log in with exactly the
     * text that was sent.
     */
    private String newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Defaults to 0, so an intent without a state extra is treated as mobile mode.
        state = intent.getIntExtra("state", 0);
        if (state == 0) {
            mobile = intent.getStringExtra("mobile");
        } else {
            userInfo = (UserInfo) intent.getSerializableExtra("info");
            userAccount = PreferenceHelper.loadLogin(this);
        }
        if (TextUtils.isEmpty(title)) {
            title = "设置新密码";
        }
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.modify_password_layout);
        titleCenterText.setText(title);
        // The current-password views are looked up only in mode 1. In mode 0 both fields stay
        // null, so every later use is guarded by state == 1.
        if (state == 1) {
            currentPasswordEdit = findViewById(clientLayout, R.id.modify_current_edit);
            currentPasswordEdit.addTextChangedListener(new ClearErrorWatcher(newPasswordEdit));
            currentPasswordTip = findViewById(clientLayout, R.id.modify_current_tip);
            currentPasswordEdit.setVisibility(View.VISIBLE);
            currentPasswordTip.setVisibility(View.INVISIBLE);
        }
        newPasswordEdit = findViewById(clientLayout, R.id.modify_password_edit);
        newPasswordEdit.addTextChangedListener(new ClearErrorWatcher(newPasswordEdit));
        newPasswordTip = findViewById(clientLayout, R.id.modify_password_tip);
        confirmPasswordEdit = findViewById(clientLayout, R.id.confirm_password_edit);
        confirmPasswordEdit.addTextChangedListener(new ClearErrorWatcher(confirmPasswordEdit));
        confirmPasswordTip = findViewById(clientLayout, R.id.confirm_password_tip);
        confirmButton = findViewById(clientLayout, R.id.modify_comfirm_btn);
        confirmButton.setOnClickListener(this);
    }

    private void submitPassword() {
        newPassword = newPasswordEdit.getEditableText().toString();
        String url;
        if (state == 0) {
            // Both modes call the same endpoint. Mode 0 sends the encoded mobile with type=mobile,
            // mode 1 sends the user id with type=uid, and in both the new password is Uri-encoded.
            url = "http://service.example/app/api/?c=user&a=uppasswd&mobile=" + Uri.encode(mobile);
            url += "&newpasswd=" + Uri.encode(newPassword);
            url += "&type=mobile";
        } else {
            url = "http://service.example/app/api/?c=user&a=uppasswd&uid=" + userInfo.userId;
            url += "&newpasswd=" + Uri.encode(newPassword);
            url += "&type=uid";
        }
        ApiRequest request = new ApiRequest(this, this);
        request.setRequestCode(16);
        // Request code 16 is the tag onSuccess checks before reading the result.
        request.execute(this, url, 16, "", 1);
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
        // The title's back button goes through returnToMain, so after a successful change the user
        // lands on MainActivity instead of the previous screen.
        returnToMain();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.modify_comfirm_btn:
                boolean hasError = false;
                // In mode 1, a wrong current password stops checking at once, so no new or confirm
                // tip is shown with it. Otherwise the new and confirm checks both run, so each can
                // show its own tip.
                if (state == 1) {
                    String currentPasswordError = checkCurrentPassword();
                    if (!TextUtils.isEmpty(currentPasswordError)) {
                        hasError = true;
                        currentPasswordTip.setVisibility(View.VISIBLE);
                        currentPasswordTip.setText(currentPasswordError);
                        break;
                    }
                }
                String passwordError = checkNewPassword();
                if (!TextUtils.isEmpty(passwordError)) {
                    hasError = true;
                    newPasswordTip.setVisibility(View.VISIBLE);
                    newPasswordTip.setText(passwordError);
                }
                String confirmPasswordError = checkConfirmPassword();
                if (!TextUtils.isEmpty(confirmPasswordError)) {
                    hasError = true;
                    confirmPasswordTip.setVisibility(View.VISIBLE);
                    confirmPasswordTip.setText(confirmPasswordError);
                }
                // The request goes out only when no check failed. The dialog opens first, which
                // resets skipNextResult before the request starts.
                if (!hasError) {
                    showProgress();
                    submitPassword();
                }
                break;
        }
    }

    private String checkCurrentPassword() {
        String password = currentPasswordEdit.getEditableText().toString();
        String currentPassword = userAccount.password;
        // Rejects empty input, fewer than 6 characters, or any mismatch with the saved password.
        // For example, a correct 5-character saved password still fails the length rule.
        if (TextUtils.isEmpty(password) || password.length() < 6 || !password.equals(currentPassword)) {
            return "当前密码输入不正确";
        }
        return null;
    }

    private String checkNewPassword() {
        String password = newPasswordEdit.getEditableText().toString();
        // Only emptiness and a minimum of 6 characters are tested here. The upper length and the
        // character set named in the message are not checked.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            return "密码应为6-16个英文字母或数字";
        }
        return null;
    }

    private String checkConfirmPassword() {
        // Reads the new password again from its field, because the newPassword field is set only
        // at submit.
        String newPassword = newPasswordEdit.getEditableText().toString();
        String confirmPassword = confirmPasswordEdit.getEditableText().toString();
        if (TextUtils.isEmpty(confirmPassword)) {
            return "确认密码不能为空";
        } else if (!confirmPassword.equals(newPassword)) {
            return "确认密码和新密码不一致";
        }
        return null;
    }

    // 取消请求后忽略下一次返回结果
    boolean skipNextResult;

    private void showProgress() {
        skipNextResult = false;
        // The dialog is indeterminate and can be cancelled, and cancellation is passed to
        // PasswordCancelListener.
        progressDialog = ProgressDialog.show(this, null, "正在请求...", true, true, new PasswordCancelListener(this));
    }

    private void hideProgress() {
        // The null check lets several result paths call this one after another without failing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Attached to each password field. The EditText argument is not kept, so every instance clears
     * the same set of tips.
     */
    public class ClearErrorWatcher implements TextWatcher {

        private CharSequence previousText;

        public ClearErrorWatcher(EditText editText) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Compares the new String with the CharSequence captured in beforeTextChanged. When
            // they are not equal, every error tip is hidden, so stale messages vanish while the
            // user types.
            if (!text.equals(previousText)) {
                if (state == 1) {
                    currentPasswordTip.setVisibility(View.INVISIBLE);
                }
                newPasswordTip.setVisibility(View.INVISIBLE);
                confirmPasswordTip.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onFailure(ApiRequest request, Object task, int netStatus) {
        // Network failure and API error both close the dialog and show a fixed toast. Unlike
        // onSuccess, they do not consult skipNextResult.
        hideProgress();
        Toast.makeText(PasswordModifyActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(ApiRequest request, int tag) {
        hideProgress();
        Toast.makeText(PasswordModifyActivity.this, "密码修改不成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(ApiRequest request, Object result, int tag) {
        // Drops exactly one result and clears the flag, so the next request's result is handled
        // normally.
        if (skipNextResult) {
            skipNextResult = false;
            return;
        }
        if (tag == 16) {
            if (result instanceof ApiResult) {
                ApiResult apiResult = (ApiResult) result;
                if (apiResult.code == 0) {
                    Toast.makeText(PasswordModifyActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    passwordChanged = true;
                    // Mode 1 keeps the dialog open, switches its message and logs in again with
                    // the phone, the new password and the saved autoLogin flag. onUserInfo or
                    // onError(String) then closes the dialog.
                    if (state == 1) {
                        Session session = PreferenceHelper.loadLogin(this);
                        session.password = newPassword;
                        PreferenceHelper.savePassword(this, newPassword);
                        progressDialog.setMessage("正在登录...");
                        LoginManager.getInstance().login(this, userInfo.phone, newPassword, session.autoLogin, this);
                    } else {
                        // Mode 0 ends here: the dialog closes and the screen finishes.
                        hideProgress();
                        finish();
                    }
                } else {
                    // A non-zero code shows the server's own message, and the screen stays open
                    // for another attempt.
                    hideProgress();
                    Toast.makeText(PasswordModifyActivity.this, apiResult.message, Toast.LENGTH_SHORT).show();
                }
            } else {
                hideProgress();
                Toast.makeText(PasswordModifyActivity.this, "密码修改不成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void returnToMain() {
        // After a change, MainActivity is brought back with CLEAR_TOP and SINGLE_TOP. Activities
        // above an existing instance are removed, and that instance receives the intent instead of
        // a new one being created.
        if (passwordChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public void onUserInfo(UserInfo userInfo) {
        hideProgress();
        returnToMain();
    }

    @Override
    public void onError(String message) {
        hideProgress();
        Toast.makeText(PasswordModifyActivity.this, message, Toast.LENGTH_SHORT).show();
    }

}
