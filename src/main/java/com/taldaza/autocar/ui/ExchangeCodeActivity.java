/*
 * Takes a code from the user and redeems it for points on the server for the given user id. The
 * submit button validates the input first, and an empty code shows a message in the tip view and
 * stops; otherwise the request goes out with code 24. On a success reply the amount is shown,
 * added to the saved user's score, and the screen finishes with RESULT_OK. Other reply codes show
 * the server's message, and network failures or errors show a fixed text.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.ApiResponse;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.PreferenceHelper;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

/**
 * 兑换码页面
 */
public class ExchangeCodeActivity extends BaseTitleActivity implements View.OnClickListener, ApiCallback {
	public String title;
	private EditText codeInput;
	private TextView codeTip;
	private TextView submitButton;
	
	private String uid;
	
	/**
	 * Started for result with request code 1003; uid is sent unchanged as the request's user id.
	 */
	public static final void start(Activity act, String title, String uid) {
		Intent intent = new Intent(act, ExchangeCodeActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("uid", uid);
		act.startActivityForResult(intent, 1003);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		this.title = intent.getStringExtra("title");
		this.uid = intent.getStringExtra("uid");

		initViews();
	}
	
	/**
	 * 初始化所有的控件 
	 */
	private void initViews() {
		setContentView(R.layout.exchange_code_layout);
		
		titleCenterText.setText(title);
		
		codeInput = findViewById(clientLayout, R.id.regisiter_check_edit);
		codeTip = findViewById(clientLayout, R.id.regisiter_check_tip);
		submitButton = findViewById(clientLayout, R.id.regisiter_check_text);
		
		submitButton.setOnClickListener(this);
	}
	
	private void submitCode() {
		String code = codeInput.getEditableText().toString();
		
		// The code is sent as typed, without trimming.
		String url = String.format("http://api.shop.example/app/api/?c=user&a=recharge&uid=%s&codeid=%s",
			this.uid, code);
		
		ApiRequest req = new ApiRequest(this, this);
		req.setRequestCode(24);
		req.execute(this, url, 24, "", 1);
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
			case R.id.regisiter_check_text: {
				// Any non-empty message from validateCode stops the request and is shown under the
				// input.
				boolean hasError = false;
				String msg = validateCode();
				if (!TextUtils.isEmpty(msg)) {
					hasError = true;
					codeTip.setVisibility(View.VISIBLE);
					codeTip.setText(msg);
				}
				
				if (!hasError) {
					submitCode();
				}
				break;
			} 
		}
	}
	
	/**
	 * 校验输入的兑换码
	 */
	private String validateCode() {
		// Returns null when the code passes and a message otherwise; only an empty input fails.
		String code = codeInput.getEditableText().toString();
		String msg = null;
		if (TextUtils.isEmpty(code)) {
			msg = "请输入兑换码";
			return msg;
		}
		
		return msg;
	}
	
	@Override
	public void onFailure(ApiRequest req, Object task, int netStatus) {
		// Failure and error toasts do not depend on the request or the tag.
		Toast.makeText(this, "网络连接异常, 请稍后重试", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onError(ApiRequest req, int tag) {
		Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onSuccess(ApiRequest req, Object result, int tag) {
		if (tag == 24) {
			if (result instanceof ApiResponse) {
				ApiResponse item = (ApiResponse)result;
				if (item.code == 0) {
					Toast.makeText(this, "成功兑换"+item.amount+"积分", Toast.LENGTH_SHORT).show();
					// A non-numeric amount adds 0 to the score, though the toast above still shows
					// the raw text.
					int amount = 0;
					try {
						amount = Integer.parseInt(item.amount);
					} catch(Exception e) {
						// Nothing todo
					}
					// A saved user must exist here; the credited points are added to its score and
					// written back to preferences.
					UserInfo user = PreferenceHelper.loadUserInfo(this);
					user.score += amount;
					PreferenceHelper.saveUserInfo(this, user);
					
					Intent data = new Intent();
					data.putExtra("amount", item.amount);
					// RESULT_OK tells the caller, which started this screen with 1003, that the
					// code was redeemed.
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					Toast.makeText(this, item.message, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "兑换失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
