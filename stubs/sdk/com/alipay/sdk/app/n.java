// Stand-in for the Alipay SDK's result holder: the last result string, and its format.
package com.alipay.sdk.app;

public class n {
	public static String result;

	public static String format(int status, String memo, String result) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}

	// the result of a user cancel
	public static String cancelled() {
		return format(6001, "用户取消", "");
	}
}
