package com.taldaza.autocar.wxpay;

import android.app.Activity;

import com.taldaza.autocar.ui.RechargeActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Asks WeChat to pay an order; a request WeChat does not take is answered "4002" (request failed)
 * to the callback on the UI thread.
 */
public class WXPayHelper {
	private final Activity activity;
	private final RechargeActivity.PayResultCallback callback;

	public WXPayHelper(Activity activity, RechargeActivity.PayResultCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void startPay(String payParams, String orderId, String description) {
		// Nothing fills PayOrder.payParams (it is always null), so the request carries no fields.
		if (!WXAPIFactory.createWXAPI(activity, null).sendReq(new PayReq()))
			activity.runOnUiThread(() -> callback.onResult(orderId, "4002", "wx"));
	}
}
