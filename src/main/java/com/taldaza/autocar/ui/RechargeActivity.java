/*
 * Shows the price from a passed-in PayInfo, lets the user choose between two payment channels, and
 * runs a payment through the server. Tapping pay asks the server to create an order (request 32).
 * The order's parameters go to WXPayHelper or to the second channel's pay class, both given the
 * shared callback. Order status is then polled (request 33). Once the server reports the order
 * paid, the awarded points are added to the user's score and saved, the payment is logged through
 * OrderDao, and the activity finishes with RESULT_OK. The "state" extra picks whether the user
 * comes from stored preferences or from a passed uid.
 */
package com.taldaza.autocar.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.PayCheckResult;
import com.taldaza.autocar.model.PayInfo;
import com.taldaza.autocar.model.PayLogItem;
import com.taldaza.autocar.model.PayOrder;
import com.taldaza.autocar.model.UserInfo;
import com.taldaza.autocar.service.PreferenceHelper;
import com.taldaza.autocar.ui.db.OrderDao;
import com.taldaza.autocar.wxpay.WXPayHelper;
import com.download.http.ApiCallback;
import com.download.http.ApiRequest;

public class RechargeActivity extends BaseTitleActivity implements
		View.OnClickListener, ApiCallback {
	private String title;

	private PayInfo payInfo;
	private UserInfo userInfo;

	/**
	 * Holds 0 when launched through start() and 1 through startWithUid(). It decides where
	 * userInfo comes from and whether the create URL carries paytotype=1.
	 */
	private int mode;

	private ProgressDialog progressDialog;
	private View emptyItemView;
	private TextView emptyText;
	private TextView priceText;
	private ViewGroup weixinContainer;
	private ViewGroup alipayContainer;
	private TextView weixinLabel;
	private TextView alipayLabel;
	private ImageView weixinCheck;
	private ImageView alipayCheck;
	private TextView payAmountText;
	private TextView payButton;

	/**
	 * A value of 0 selects the "wx" path and 1 the "alipay" path. The default of 0 makes the first
	 * channel checked when the screen opens.
	 */
	private int selectedChannel = 0;

	/**
	 * Sets state=1 so onCreate builds a UserInfo from the given uid instead of loading the stored
	 * one. Request code 1001 is the code Register2Activity matches in onActivityResult.
	 */
	public final static void startWithUid(Activity activity, String title,
			PayInfo payInfo, String uid) {
		Intent intent = new Intent(activity, RechargeActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("payinfo", payInfo);
		intent.putExtra("uid", uid);
		intent.putExtra("state", 1);
		activity.startActivityForResult(intent, 1001);
	}

	/**
	 * Puts no "state" extra, so getIntExtra falls back to 0 and the stored user is used.
	 */
	public final static void start(Activity activity, String title,
			PayInfo payInfo) {
		Intent intent = new Intent(activity, RechargeActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("payinfo", payInfo);
		activity.startActivityForResult(intent, 1001);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = "支付";
		}
		// A PayInfo is expected here, because initViews reads payInfo.price directly.
		payInfo = (PayInfo) intent.getSerializableExtra("payinfo");
		mode = intent.getIntExtra("state", 0);
		if (mode == 0) {
			userInfo = PreferenceHelper.loadUserInfo(this);
		} else {
			String uid = intent.getStringExtra("uid");
			userInfo = new UserInfo();
			userInfo.userId = uid;
		}
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.recharge_layout);
		titleCenterText.setText(title);

		emptyItemView = findViewById(clientLayout, R.id.recharge_item_c1);
		emptyText = findViewById(clientLayout,
				R.id.recharge_item_text1);
		priceText = findViewById(clientLayout,
				R.id.recharge_item_text2);

		emptyText.setText("没数据");
		priceText.setText(payInfo.price + "元");
		// This view is hidden but stays in the layout. onSuccess uses it as the handler for
		// delayed status retries.
		emptyItemView.setVisibility(View.GONE);

		weixinContainer = findViewById(clientLayout,
				R.id.recharge_item_weixin_c);
		alipayContainer = findViewById(clientLayout,
				R.id.recharge_item_zhifubao_c);

		weixinLabel = findViewById(clientLayout,
				R.id.recharge_item_weixin);
		alipayLabel = findViewById(clientLayout,
				R.id.recharge_item_zhifubao);
		weixinCheck = findViewById(clientLayout,
				R.id.recharge_item_weixin_rightimg);
		alipayCheck = findViewById(clientLayout,
				R.id.recharge_item_zhifubao_rightimg);
		payAmountText = findViewById(clientLayout,
				R.id.recharge_bottom_text);
		payAmountText.setTextColor(getResources().getColor(R.color.color_red));
		payAmountText.setText("¥" + payInfo.price + "元");

		payButton = findViewById(clientLayout,
				R.id.recharge_bottom_btn);
		updateChannelSelection(selectedChannel);

		weixinContainer.setOnClickListener(this);
		alipayContainer.setOnClickListener(this);
		payButton.setOnClickListener(this);

	}

	/**
	 * Any index other than 0 checks the second channel.
	 */
	private void updateChannelSelection(int index) {
		if (index == 0) {
			weixinCheck.setBackgroundResource(R.drawable.icon_check_selected);
			alipayCheck.setBackgroundResource(R.drawable.icon_check_normal);
		} else {
			weixinCheck.setBackgroundResource(R.drawable.icon_check_normal);
			alipayCheck.setBackgroundResource(R.drawable.icon_check_selected);
		}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		case R.id.recharge_item_weixin_c:
			selectedChannel = 0;
			updateChannelSelection(selectedChannel);
			break;
		case R.id.recharge_item_zhifubao_c:
			selectedChannel = 1;
			updateChannelSelection(selectedChannel);
			break;
		case R.id.recharge_bottom_btn: {
			// Clearing the order and the retry counter gives each new pay tap a fresh 30-retry
			// budget.
			payOrder = null;
			pollCount = 0;
			// The channel string is read at tap time. The matching pay class is chosen later, from
			// selectedChannel, when the order response arrives.
			String channel = (selectedChannel == 0) ? "wx" : "alipay";
			createOrder(String.valueOf(payInfo.price), channel);
		}
			break;
		}
	}

	/**
	 * Network callbacks may run off the main thread, so the toast is posted to the UI thread
	 * through a ToastRunnable.
	 */
	void showToast(final String msg) {
		runOnUiThread(new ToastRunnable(this, msg));

	}

	/**
	 * The dialog is indeterminate and not cancelable, so the user cannot dismiss it while an order
	 * call is running.
	 */
	private void showProgress(final String msg) {
		progressDialog = ProgressDialog
				.show(this, null, msg, true, false);
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void createOrder(String price, String chargeType) {
		showProgress("正在创建订单...");
		String url = String.format(
				"http://api.autoapp.example/app/api/?c=pay&a=create&uid=%s&price=%s&chargetype=%s",
				userInfo.userId, price, chargeType);
		// Only launches through startWithUid add this parameter.
		if (mode == 1) {
			url += "&paytotype=1";
		}
		ApiRequest request = new ApiRequest(this, this);
		// Tag and request id 32 let the shared callbacks tell an order-creation reply apart from a
		// status check (33).
		request.setTag(32);
		request.execute(this, url, 32, "", 1);
	}

	final void queryOrder(String rid) {
		String url = String.format(
				"http://api.autoapp.example/app/api/?c=pay&a=ordercheck&rid=%s",
				rid);
		ApiRequest request = new ApiRequest(this, this);
		request.setTag(33);
		request.execute(this, url, 33, "", 1);
	}

	public interface PayResultCallback {
		public void onResult(String orderId, String code, String payType);
	}

	/**
	 * The same listener instance is passed to both pay helpers.
	 */
	public PayResultCallback callback = new PaymentResultListener(this);

	/**
	 * Needs payOrder from a successful create, because its orderId is what gets queried.
	 */
	public void pollPayStatus() {
		showProgress("获取支付状态...");
		queryOrder(payOrder.orderId);
	}

	/**
	 * Counts unpaid status replies since the last pay tap.
	 */
	private int pollCount = 0;

	@Override
	public void onFailure(ApiRequest apiRequest, Object task, int netStatus) {
		showToast("网络连接异常");
		// Either request gets the toast, but only a status-check failure (tag 33) closes the
		// progress dialog here.
		if ((Integer) apiRequest.getTag() == 33) {
			dismissProgress();
		}
	}

	@Override
	public void onError(ApiRequest apiRequest, int requestId) {
		if (requestId == 32) {
			showToast("创建订单失败");
		} else if (requestId == 33) {
			dismissProgress();
			showToast("订单查询异常");
		}
	}

	PayOrder payOrder;

	@Override
	public void onSuccess(ApiRequest apiRequest, Object apiResponse, int requestId) {
		if (requestId == 32) {
			// Replies of any other type are ignored for both request ids.
			if (apiResponse instanceof PayOrder) {
				dismissProgress();
				payOrder = (PayOrder) apiResponse;
				// A code of 0 means the server created the order. Any other code only shows a
				// toast.
				if (payOrder.code == 0) {
					if (selectedChannel == 0) {
						WXPayHelper wxPay = new WXPayHelper(this, callback);
						wxPay.startPay(payOrder.payParams, payOrder.orderId, payInfo.description);
					} else {
						com.alipay.sdk.g.d aliPay = new com.alipay.sdk.g.d(this, callback);
						aliPay.a(payOrder.payParams, payOrder.orderId, payInfo.description);
					}

				} else {
					showToast("创建订单失败");
				}
			}
		} else if (requestId == 33) {
			if (apiResponse instanceof PayCheckResult) {
				PayCheckResult checkResult = (PayCheckResult) apiResponse;
				// The order counts as paid only when code is 0 and notify is exactly "y". Any
				// other reply falls through to a retry.
				if (checkResult.code == 0 && "y".equals(checkResult.notify)) {

					dismissProgress();
					
					// Points arrive as a string. For example, a score of 100 and points "50"
					// become 150, which is saved before the activity finishes.
					int addScore = Integer.parseInt(checkResult.points);
					userInfo.score += addScore;
					PreferenceHelper.saveUserInfo(this, userInfo);
					showToast("成功充值, 积分+" + checkResult.points);
					
					// The log record copies the server's order number, points, amount, channel and
					// pay time.
					PayLogItem item = new PayLogItem();
					item.orderId=checkResult.orderNo;
					item.points=checkResult.points;
					item.amount=checkResult.amount;
					item.chargeType=checkResult.chargeType;
					item.time=checkResult.payTime;
					new OrderDao(this).save(item);
					// Returning the launching intent with RESULT_OK is what lets Register2Activity
					// continue after a membership payment.
					setResult(RESULT_OK, getIntent());
					finish();
				} else {
					// The counter goes 1 through 30 on unpaid replies, each scheduling a retry 500
					// ms later. The 31st unpaid reply stops polling. That makes at most 31
					// queries, with about 15 s of delays in total.
					pollCount++;
					if (pollCount <= 30) {
						emptyItemView.postDelayed(new RechargeRetryRunnable(
								this), 500L);
					} else {
						dismissProgress();
						showToast("订单查询失败");
					}
				}
			}
		}
	}
}
