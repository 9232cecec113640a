// Stand-in for the WeChat OpenSDK's PayReq: the pay request IWXAPI.sendReq takes; the app has no pay fields to fill in.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
}
