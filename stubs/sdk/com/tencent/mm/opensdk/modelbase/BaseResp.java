// Stand-in for the WeChat OpenSDK's BaseResp: the answer's error code.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
	public static final int ERR_OK = 0, ERR_USER_CANCEL = -2;

	public int errCode;
}
