/*
 * Second registration step for a given uid. The user either submits an invite code to the server
 * (request 24) or pays a fixed 180 membership fee through RechargeActivity. Both paths continue to
 * UserDataSetActivity.startCreate and close this screen. While the invite request runs, a
 * cancelable progress dialog is shown. The requestCancelled flag lets a failure that follows a
 * cancel pass without an error toast. An inline tip shows validation errors, and InviteCodeWatcher
 * hides it again as soon as the user edits the code.
 */
package com.taldaza.autocar.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.taldaza.autocar.model.ApiResponse;
import com.taldaza.autocar.model.PayInfo;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

public class Register2Activity extends BaseTitleActivity implements
        View.OnClickListener, ApiCallback {
    private String title = "注册";
    private EditText inviteCodeEdit;

    private TextView inviteTip;
    private TextView submitButton;
    private TextView payButton;

    private TextView membershipLink;

    private ProgressDialog progressDialog;

    /**
     * Comes from the launching intent. It is put into the invite URL and handed on to
     * RechargeActivity and UserDataSetActivity.
     */
    private String uid;

    /**
     * Starts the activity without a result, so nothing is reported back to the caller.
     */
    public final static void start(Context context, String uid) {
        Intent intent = new Intent(context, Register2Activity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.register2_layout);

        titleCenterText.setText(title);

        inviteCodeEdit = findViewById(clientLayout,
                R.id.regisiter_yaoqing_edit);
        inviteTip = findViewById(clientLayout,
                R.id.regisiter_yaoqing_tip);

        submitButton = findViewById(clientLayout,
                R.id.regisiter_code_btn);

        payButton = findViewById(clientLayout, R.id.zhifu_btn);

        membershipLink = findViewById(clientLayout,
                R.id.zhifu_huiyuan_link);
        membershipLink.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
        membershipLink.getPaint().setAntiAlias(true);
        // Clicks on the underlined membership text are handled by an HtmlLinkClickListener bound
        // to this activity.
        membershipLink.setOnClickListener(new HtmlLinkClickListener(this));

        // The tip stays hidden until validateInviteCode returns an error.
        inviteTip.setVisibility(View.INVISIBLE);

        inviteCodeEdit.addTextChangedListener(new InviteCodeWatcher(
                inviteCodeEdit));

        submitButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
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

    /**
    * 包含 标题栏的子类 重写 此方法
    */
    @Override
    public void onRightClick() {

    }

    /**
    * 包含 标题栏的子类 重写 此方法
    */
    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * The code is trimmed and then Uri-encoded before it goes into the query, so " ab c " is sent
     * as "ab%20c". Tag and request id 24 mark the reply for the callbacks below.
     */
    private void submitInvite() {
        String rechargeCode = inviteCodeEdit.getEditableText().toString()
                .trim();
        String url = String
                .format("http://api.autoapp.example/app/api/?c=user&a=recharge&uid=%s&codeid=%s",
                        uid, Uri.encode(rechargeCode));
        url += "&type=1";
        ApiRequest request = new ApiRequest(this, this);
        request.setTag(24);
        request.execute(this, url, 24, "", 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.regisiter_code_btn: {

            // A null return means the code passed. TextUtils.isEmpty treats null as empty, so the
            // request is sent.
            String error = validateInviteCode();
            if (TextUtils.isEmpty(error)) {
                showProgress();
                submitInvite();
            } else {
                inviteTip.setVisibility(View.VISIBLE);
                inviteTip.setText(error);
            }

        }
            break;
        case R.id.zhifu_btn: {
            // The membership price and description are fixed here. startWithUid makes
            // RechargeActivity charge this uid rather than the stored user, and its result comes
            // back under request code 1001.
            PayInfo payInfo = new PayInfo();
            payInfo.price = 180;
            payInfo.description = "支付180元购买会员";
            RechargeActivity.startWithUid(this, "支付", payInfo, uid);
        }
            break;
        default:
            break;
        }
    }

    private void showProgress() {
        // The flag is cleared before every request so that a cancel left over from an earlier
        // request does not hide this one's failure.
        requestCancelled = false;
        // Unlike RechargeActivity's dialog, this one is cancelable, and cancelling goes to a
        // Register2CancelListener.
        progressDialog = ProgressDialog
                .show(this, null, "正在请求...",
                        true, true,
                        new Register2CancelListener(this));
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Only checks that the untrimmed text is not empty.
     */
    private String validateInviteCode() {
        String rechargeCode = inviteCodeEdit.getEditableText().toString();

        if (TextUtils.isEmpty(rechargeCode)) {
            return "请输入邀请码";
        }
        return null;
    }

    /**
     * Once set, this flag silences exactly one failure callback and is then reset.
     */
    boolean requestCancelled;

    @Override
    public void onFailure(ApiRequest apiRequest, Object task, int netStatus) {
        if ((Integer) apiRequest.getTag() == 24) {
            // A failure after a cancel is consumed without a toast, and the flag goes back to
            // false.
            if (requestCancelled) {
                requestCancelled = false;
            } else {
                showError("邀请失败", true);
            }
        }
    }

    @Override
    public void onError(ApiRequest apiRequest, int requestId) {
        if (requestId == 24) {
            if (requestCancelled) {
                requestCancelled = false;
            } else {
                showError("邀请失败", true);
            }
        }
    }

    @Override
    public void onSuccess(ApiRequest apiRequest, Object apiResponse, int requestId) {
        if (requestId == 24) {
            if (apiResponse instanceof ApiResponse) {
                ApiResponse response = (ApiResponse) apiResponse;
                if (response.code == 0) {
                    // Passing null with no toast just closes the progress dialog and hides the tip
                    // before moving on.
                    showError(null, false);
                    Toast.makeText(this, "邀请成功", Toast.LENGTH_SHORT)
                            .show();
                    UserDataSetActivity.startCreate(this, uid);
                    finish();
                } else {
                    showError("邀请失败", true);
                }
            } else {
                showError("邀请失败", true);
            }

        }
    }

    /**
     * In every case this dismisses the progress dialog and hides the tip. The error text is shown
     * only as a toast, and only when errorToast is true.
     */
    private void showError(String error, boolean errorToast) {
        dismissProgress();
        inviteTip.setVisibility(View.INVISIBLE);
        if (errorToast) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the invite tip once the edited text differs from the text captured just before the
     * change.
     */
    public class InviteCodeWatcher implements TextWatcher {
        private EditText watchedEdit;
        private CharSequence previousText;

        public InviteCodeWatcher(EditText edit) {
            watchedEdit = edit;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String realText = editable.toString();
            if (!realText.equals(previousText)) {
                if (watchedEdit == inviteCodeEdit) {
                    inviteTip.setVisibility(View.INVISIBLE);
                }
            }
        }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                        // Keeps the pre-edit text so afterTextChanged can compare against it.
                        previousText = s;
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                            int before, int count) {
                    }
                }

                /**
                 * A RESULT_OK under code 1001 means RechargeActivity saw the payment confirmed. It
                 * is treated like a successful invite and moves on to the profile step. Any other
                 * result goes to the default handling.
                 */
                @Override
                protected void onActivityResult(int requestCode,
                        int resultCode, Intent data) {
                    if (resultCode == RESULT_OK && requestCode == 1001) {
                        UserDataSetActivity.startCreate(this, uid);
                        finish();
                        return;
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
