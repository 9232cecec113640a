// Stand-in for the Alipay pay helper: there is no Alipay here, so each payment is answered cancelled ("6001").
package com.alipay.sdk.g;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taldaza.autocar.ui.RechargeActivity;

public class d {
	// test hook: a test sets it to have the next payment answered paid (empty code)
	public static boolean answerNextPaid;

	private final RechargeActivity.PayResultCallback callback;

	public d(Activity activity, RechargeActivity.PayResultCallback callback) {
		this.callback = callback;
	}

	public void a(String payParams, final String orderId, String description) {
		final String code = answerNextPaid ? "" : "6001";
		answerNextPaid = false;
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(orderId, code, "alipay"));
	}
}
