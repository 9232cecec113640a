/*
 * Runs a phone-number sign-up flow, or a password-reset flow, in three network steps: send an SMS
 * code, check it, then register. Each step is an ApiRequest, and its result comes back through
 * onSuccess, onError or onFailure, keyed by request code 9 (send), 10 (check) or 11 (register).
 * The state field picks the branch: 0 asks for a password and chains into register after a good
 * code, and 1 hides the password field and hands the phone number to PasswordModifyActivity. The
 * codeId returned by step 9 is sent with step 10. While requestCancelled is set, the next callback
 * for 10, 11 or 24 is dropped and the flag is cleared.
 */
package com.taldaza.autocar.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.taldaza.autocar.model.AccountResult;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

public class RegisterActivity extends BaseTitleActivity implements
		View.OnClickListener, ApiCallback {

	private String title;
	// 0 注册 1 修改密码
	public int state;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText checkEdit;
	TextView checkButton;
	private TextView submitButton;
	private TextView phoneTip;
	private TextView passwordTip;
	private TextView checkTip;
	private ProgressDialog progressDialog;
	private String uid;		// 注册成功后返回，传给下一步
	boolean  requestCancelled;
	int countdown = 60;		// 获取验证码 倒计时

    /**
     * Gets message 1 after each successful code send; countdown is reset to 60 just before that
     * message.
     */
    Handler  countdownHandler = new CountdownHandler(this); 

	/**
	 * A null or empty title is fine here, because onCreate then picks one from state.
	 */
	public static final void start(Context context, String title, int state) {
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("state", state);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// A missing state extra falls back to 0, the sign-up branch.
		state = intent.getIntExtra("state", 0);
		if (TextUtils.isEmpty(title)) {
			if (state == 0) {
				title = "注册";
			} else {
				title = "修改密码";
			}
		}
		initViews();
	}

	/**
	 * Sent as codeid in the check request until a successful send (action 9) replaces it with the
	 * server's value.
	 */
	private String codeId = "8";
	
	private void initViews() {
		this.setContentView(R.layout.register_layout);
		this.titleCenterText.setText(title);
		phoneEdit = findViewById(clientLayout,
				R.id.regisiter_phone_edit);
		// Each watcher is told which edit it watches, so it can hide only that field's tip when
		// the user types.
		phoneEdit.addTextChangedListener(new InputTextWatcher(phoneEdit));
		passwordEdit = findViewById(clientLayout,
				R.id.regisiter_password_edit);
		passwordEdit.addTextChangedListener(new InputTextWatcher(passwordEdit));
		checkEdit = findViewById(clientLayout,
				R.id.regisiter_check_edit);
		checkEdit.addTextChangedListener(new InputTextWatcher(checkEdit));
		checkButton = findViewById(clientLayout,
				R.id.regisiter_check_text);
		checkButton.setBackgroundResource(R.drawable.btn_bg_blue);
		checkButton.setOnClickListener(this);
		phoneTip = findViewById(clientLayout,
				R.id.regisiter_phone_tip);
		passwordTip = findViewById(clientLayout,
				R.id.regisiter_password_tip);
		checkTip = findViewById(clientLayout,
				R.id.regisiter_check_tip);
		submitButton = findViewById(clientLayout,
				R.id.regisiter_btn);
		// In state 0 the tips are INVISIBLE, so they keep their layout space. In state 1 the
		// password row is GONE and takes no space at all.
		if (state == 0) {
			passwordEdit.setVisibility(View.VISIBLE);
			phoneTip.setVisibility(View.INVISIBLE);
			passwordTip.setVisibility(View.INVISIBLE);
			checkTip.setVisibility(View.INVISIBLE);
			submitButton.setText("注册");
		} else {
			passwordEdit.setVisibility(View.GONE);
			passwordTip.setVisibility(View.GONE);
			phoneTip.setVisibility(View.INVISIBLE);
			checkTip.setVisibility(View.INVISIBLE);
			submitButton.setText("下一步");
		}
		submitButton.setOnClickListener(this);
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

	/**
	 * Clears the error tip under its field once the text changes, so a tip shown by a failed
	 * submit disappears as the user corrects the field.
	 */
	public class InputTextWatcher implements TextWatcher {

		private CharSequence lastText;
		private EditText watchedEdit;

		public InputTextWatcher(EditText edit) {
			watchedEdit = edit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			lastText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().equals(lastText)) {
				if (watchedEdit == phoneEdit) {
					phoneTip.setVisibility(View.INVISIBLE);
				} else if (watchedEdit == passwordEdit) {
					passwordTip.setVisibility(View.INVISIBLE);
				} else {
					checkTip.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * The phone number is trimmed and URL-encoded. The same code 9 is set on the request and
	 * passed to execute, so onSuccess (which reads action) and onFailure (which reads
	 * getRequestCode) both see 9.
	 */
	private void requestSmsCode() {
		String url = String
				.format("http://api.service.example/app/api/?c=user&a=mobilesend&mobile=%s",
						Uri.encode(phoneEdit.getEditableText().toString().trim()));
		ApiRequest request = new ApiRequest(RegisterActivity.this,
				RegisterActivity.this);
		request.setRequestCode(9);
		request.execute(RegisterActivity.this, url, 9, "", 1);
	}

	/**
	 * Uses the codeId kept from the last successful send, or the initial "8" if none has
	 * succeeded.
	 */
	private void checkSmsCode() {
		String num = phoneEdit.getEditableText().toString().trim();
		String code = checkEdit.getEditableText().toString().trim();

		String url = String.format("http://api.service.example/app/api/?c=user&a=mobilecheck&mobile=%s&codeid=%s&codenum=%s",
				Uri.encode(num),codeId,Uri.encode(code));
		
		ApiRequest request = new ApiRequest(RegisterActivity.this,
				RegisterActivity.this);
		request.setRequestCode(10);
		request.execute(RegisterActivity.this, url,10, "", 1);
	}

	/**
	 * Sends the trimmed phone number and password as request 11. Its result is handled in the
	 * action 11 branch of the callbacks.
	 */
	private void register() {
		String num = phoneEdit.getEditableText().toString().trim();
		String password = passwordEdit.getEditableText().toString().trim();
		String url = String.format("http://api.service.example/app/api/?c=user&a=reg&mobile=%s&passwd=%s", Uri.encode(num),
				Uri.encode(password));

		ApiRequest request = new ApiRequest(RegisterActivity.this,
				RegisterActivity.this);
		request.setRequestCode(11);
		request.execute(RegisterActivity.this, url,
				11, "", 1);
	}

	/**
	 * The code button checks only the phone number. It stays disabled while the request runs and
	 * is re-enabled only by the failure paths of action 9.
	 */
	@Override
	public void onClick(View v) {
		String error;
		boolean hasError;
		switch (v.getId()) {
		case R.id.regisiter_check_text:
			error = validatePhone();
			if (TextUtils.isEmpty(error)) {
				// 请求验证码期间禁用按钮
				checkButton.setEnabled(false);
				checkButton.setBackgroundResource(R.drawable.btn_disable_bg);
				checkButton.setText("正在获取中");
				requestSmsCode();
			} else {
				phoneTip.setVisibility(View.VISIBLE);
				phoneTip.setText(error);
			}
			break;
		case R.id.regisiter_btn:
			// All validators run, without stopping at the first failure, so every bad field shows
			// its tip at once. The password is checked only in state 0. The submit only starts the
			// code check (10); registration follows later from onSuccess.
			hasError = false;
			error = validatePhone();
			if (!TextUtils.isEmpty(error)) {
				hasError = true;
				phoneTip.setVisibility(View.VISIBLE);
				phoneTip.setText(error);
			}
			if (state == 0) {
				error = validatePassword();
				if (!TextUtils.isEmpty(error)) {
					hasError = true;
					passwordTip.setVisibility(View.VISIBLE);
					passwordTip.setText(error);
				}
			}
			error = validateCode();
			if (!TextUtils.isEmpty(error)) {
				hasError = true;
				checkTip.setVisibility(View.VISIBLE);
				checkTip.setText(error);
			}
			if (!hasError) {
				showProgress();
				checkSmsCode();
			}

			break;
		}
	}

	private void showProgress() {
		// The flag is cleared before a new dialog opens, so an earlier cancel does not drop this
		// request's result.
		requestCancelled = false;
		progressDialog = ProgressDialog.show(this, null,
				"正在请求...", true, true,
				new RegisterCancelListener(this));
	}

	/**
	 * Setting the field to null after dismissing lets repeated calls from several callback paths
	 * do nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Returns null when valid, otherwise the message to show. Only the length is checked, on
	 * untrimmed text: ten characters fail, and eleven or more pass.
	 */
	private String validatePhone() {
		String num = phoneEdit.getEditableText().toString();
		if (!TextUtils.isEmpty(num) && num.length() >= 11) {
			return null;
		} else {
			return "请输入正确11位手机号码";
		}
	}

	/**
	 * Needs at least six characters. No upper bound or character set is checked here.
	 */
	private String validatePassword() {
		String password = passwordEdit.getEditableText().toString();
		if (!TextUtils.isEmpty(password) && password.length() >= 6) {
			return null;
		} else {
			return "密码应为6-16个英文字母或数字";
		}
	}

	/**
	 * Any non-empty code passes; the real check is the server's answer to request 10.
	 */
	private String validateCode() {
		String code = checkEdit.getEditableText().toString();
		if (TextUtils.isEmpty(code)) {
			return "请输入验证码";
		} else {
			return null;
		}
	}

	@Override
	public void onSuccess(ApiRequest request, Object result, int action) {
		if (action == 9) {
			if (result instanceof ApiResponse) {
				ApiResponse response = (ApiResponse) result;
				// On status 0, the server's codeId is kept, the countdown is reset, the button
				// stays disabled and the countdown handler is started.
				if (response.status == 0) {
					codeId = response.codeId;
					countdown = 60;
					Toast.makeText(this, "验证码会以短信形式下发，请注意查看",
							Toast.LENGTH_SHORT).show();
					checkButton.setEnabled(false);
					checkButton.setBackgroundResource(R.drawable.btn_disable_bg);
					countdownHandler.sendEmptyMessage(1);
				} else {
					phoneTip.setVisibility(View.VISIBLE);
					phoneTip.setText(response.message);
					checkButton.setEnabled(true);
					checkButton.setBackgroundResource(R.drawable.btn_bg_blue);
					checkButton.setText("获取验证码");
				}
			} else {
				phoneTip.setVisibility(View.VISIBLE);
				phoneTip.setText("请输入正确11位手机号码");
				checkButton.setEnabled(true);
				checkButton.setBackgroundResource(R.drawable.btn_bg_blue);
				checkButton.setText("获取验证码");
			}
		} else if (action == 10) {
			// A cancelled check drops this result once and shows nothing.
			if (requestCancelled)
				requestCancelled = false;
			else {
				// 验证码校验通过
				if (result instanceof ApiResponse
						&& ((ApiResponse) result).status == 0) {
					// On a valid code, state 0 sends the register request and returns with the
					// dialog still up for that request. State 1 opens the password screen for this
					// phone number and closes this one.
					if (state == 0) {
						register();
						return;
					}
					if (state == 1) {
						PasswordModifyActivity.startForMobile(this, null,
								phoneEdit.getEditableText().toString().trim());
						dismissProgress();
						finish();
						return;
					}
				}
				// Reached when the result is not an ApiResponse, when its status is not 0, or when
				// state is neither 0 nor 1.
				dismissProgress();
				phoneTip.setVisibility(View.INVISIBLE);
				// The password tip stays GONE in state 1, to match the layout chosen in initViews.
				if (state == 0)
					passwordTip.setVisibility(View.INVISIBLE);
				else
					passwordTip.setVisibility(View.GONE);
				checkTip.setVisibility(View.VISIBLE);
				checkTip.setText("验证码错误");
			}
		} else if (action == 11) {
			if (result instanceof ApiResponse) {
				ApiResponse response = (ApiResponse) result;
				// Status 0 keeps the uid, clears the dialog and tips, and moves to
				// Register2Activity. Status 8 shows the server message under the phone field. Any
				// other status shows it as a toast.
				if (response.status == 0) {
					uid = response.uid;
					showError(null, false);
					Register2Activity.start(this, uid);
					finish();
				} else if (response.status == 8) {
					dismissProgress();
					phoneTip.setVisibility(View.VISIBLE);
					passwordTip.setVisibility(View.INVISIBLE);
					checkTip.setVisibility(View.INVISIBLE);
					phoneTip.setText(response.message);
				} else {
					showError(response.message, true);
				}
			} else {
				showError("注册失败", true);
			}
		} else if (action == 24) {
			// This branch expects an AccountResult, not an ApiResponse; anything else counts as a
			// failed registration.
			if (result instanceof AccountResult) {
				if (((AccountResult) result).status == 0) {
					showError(null, false);
					Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
					UserDataSetActivity.startCreate(this, uid);
					finish();
				} else {
					showError("注册失败", true);
				}
			} else {
				showError("注册失败", true);
			}
		}
	}
		
	/**
	 * This method always dismisses the dialog and hides all three tips. Called with (null, false)
	 * it only clears the screen and shows no toast.
	 */
	private void showError(String errMsg, boolean showToast) {
		dismissProgress();
		phoneTip.setVisibility(View.INVISIBLE);
		checkTip.setVisibility(View.INVISIBLE);
		passwordTip.setVisibility(View.INVISIBLE);
		if (showToast)
			Toast.makeText(RegisterActivity.this, errMsg, Toast.LENGTH_SHORT)
					.show();
	}

	/**
	 * For action 9, the button is restored and a phone error is shown. For the other actions, the
	 * cancel flag is honoured as in onSuccess.
	 */
	@Override
	public void onError(ApiRequest request, int action) {
		if (action == 9) {
			phoneTip.setVisibility(View.VISIBLE);
			phoneTip.setText("请输入正确11位手机号码");
			checkButton.setEnabled(true);
			checkButton.setBackgroundResource(R.drawable.btn_bg_blue);
			checkButton.setText("获取验证码");
		} else if (action == 10) {
			if (requestCancelled)
				requestCancelled = false;
			else {
				dismissProgress();
				phoneTip.setVisibility(View.INVISIBLE);
				passwordTip.setVisibility(View.INVISIBLE);
				checkTip.setVisibility(View.VISIBLE);
				checkTip.setText("验证码错误");
			}
		} else if (action == 11) {
			if (requestCancelled)
				requestCancelled = false;
			else
				showError("注册失败", true);
		} else if (action == 24) {
			if (requestCancelled)
				requestCancelled = false;
			else
				showError("注册失败", true);
		}
	}

	/**
	 * No action is passed in here, so it is read back from the request code set before each
	 * execute. A send failure restores the code button before the network error toast.
	 */
	@Override
	public void onFailure(ApiRequest request, Object task, int netStatus) {
		int requestAction = request.getRequestCode();
		if (requestAction == 9) {
			checkButton.setEnabled(true);
			checkButton.setBackgroundResource(R.drawable.btn_bg_blue);
			checkButton.setText("获取验证码");
			showError("网络连接异常", true);
		} else if (requestAction == 10) {
			if (requestCancelled)
				requestCancelled = false;
			else
				showError("网络连接异常", true);
		} else if (requestAction == 11) {
			if (requestCancelled)
				requestCancelled = false;
			else
				showError("网络连接异常", true);
		} else if (requestAction == 24) {
			if (requestCancelled)
				requestCancelled = false;
			else
				showError("注册失败", true);
		}
	}
}
