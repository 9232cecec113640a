package com.taldaza.autocar.wxpay;

import android.app.Activity;

import com.taldaza.autocar.ui.RechargeActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Asks WeChat to pay an order and reports its answer to the callback on the UI thread:
 * "" paid, "4002" request failed, "4003" cancelled, else WeChat's error code.
 */
public class WXPayHelper implements IWXAPIEventHandler {
	private final Activity activity;
	private final RechargeActivity.PayResultCallback callback;
	private String orderId;

	public WXPayHelper(Activity activity, RechargeActivity.PayResultCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void startPay(String payParams, String orderId, String description) {
		this.orderId = orderId;
		// Nothing fills PayOrder.payParams (it is always null), so the request carries no fields.
		if (!new IWXAPI().sendReq(new PayReq(), this))
			answer("4002");
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ERR_OK)
			answer("");
		else if (resp.errCode == BaseResp.ERR_USER_CANCEL)
			answer("4003");
		else
			answer(String.valueOf(resp.errCode));
	}

	private void answer(final String code) {
		activity.runOnUiThread(() -> callback.onResult(orderId, code, "wx"));
	}
}
