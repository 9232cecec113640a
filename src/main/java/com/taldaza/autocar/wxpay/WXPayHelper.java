package com.taldaza.autocar.wxpay;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldaza.autocar.ui.RechargeActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Sends an order's pay parameters to WeChat and reports its answer to the callback on the UI thread:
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
		JSONObject params = payParams == null ? new JSONObject() : JSON.parseObject(payParams);
		PayReq req = new PayReq();
		req.appId = params.getString("appid");
		req.partnerId = params.getString("partnerid");
		req.prepayId = params.getString("prepayid");
		req.nonceStr = params.getString("noncestr");
		req.timeStamp = params.getString("timestamp");
		req.packageValue = params.getString("package");
		req.sign = params.getString("sign");
		if (!new IWXAPI().sendReq(req, this))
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
