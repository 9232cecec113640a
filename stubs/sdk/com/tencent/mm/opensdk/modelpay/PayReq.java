// Stand-in for the WeChat OpenSDK's PayReq: the pay request's fields.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
	public String appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign;
}
