/*
 * Turns a payment callback from RechargeActivity into user feedback. An empty code means the pay
 * flow returned no error, so the activity polls the order status. A non-empty code shows a toast
 * chosen by pay type and code.
 */
package com.taldaza.autocar.ui;

import android.text.TextUtils;

class PaymentResultListener implements RechargeActivity.PayResultCallback
{
	final RechargeActivity activity;
		
	  PaymentResultListener(RechargeActivity activity){
		this.activity=activity;
	}

	@Override
	public void onResult(String orderId, String code, String payType)
	{
		if ("alipay".equals(payType))
		{
			// 支付宝
			if (!TextUtils.isEmpty(code))
			{
				// For alipay, only code 6001 gets the cancellation message; every other non-empty
				// code gets the generic failure message.
				if (TextUtils.equals(code, "6001"))
					activity.showToast("支付操作被取消");
				else
					activity.showToast("订单支付失败");
			} else
			{
				activity.pollPayStatus();
			}
		} else
		{
			// 微信
			if (!TextUtils.isEmpty(code))
			{
				// 错误码
				if (TextUtils.equals(code, "4001"))
				{
					// Every pay type other than alipay uses this table: 4001, 4002 and 4003 map to
					// order-creation failure, payment-request failure and cancellation, and
					// anything else to generic failure.
					activity.showToast("商户订单号创建失败");
				} else if (TextUtils.equals(code, "4002"))
				{
					activity.showToast("微信支付请求失败");
				} else if (TextUtils.equals(code, "4003"))
				{
					activity.showToast("支付操作被取消");
				} else
				{
					activity.showToast("订单支付失败");
				}
			} else
			{
				activity.pollPayStatus();
			}
		}
	}

}
