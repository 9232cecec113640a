// Stand-in for the WeChat OpenSDK's IWXAPI: there is no WeChat app here, so sendReq refuses a pay request;
// the answer WeChat would send to the app's entry activity goes straight to the handler.
package com.tencent.mm.opensdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class IWXAPI {
	// test hook: a test sets it to have the next pay request accepted and answered ERR_OK
	public static boolean answerNextPaid;

	public boolean sendReq(PayReq req, final IWXAPIEventHandler handler) {
		if (!answerNextPaid)
			return false;
		answerNextPaid = false;
		final BaseResp resp = new BaseResp();
		resp.errCode = BaseResp.ERR_OK;
		new Handler(Looper.getMainLooper()).post(() -> handler.onResp(resp));
		return true;
	}
}
