// Stand-in for the Alipay SDK's result holder: the last result string, and its format.
package com.alipay.sdk.app;

public class n {
	public static String a;

	public static String a(int status, String memo, String result) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}

	// the result of a user cancel
	public static String a() {
		return a(6001, "用户取消", "");
	}
}
