// Stand-in for the Alipay SDK's result-status enum (code, memo).
package com.alipay.sdk.app;

public enum o {
	NETWORK_ERROR(6002, "网络连接出错");

	private final int code;
	private final String memo;

	o(int code, String memo) {
		this.code = code;
		this.memo = memo;
	}

	public static o fromCode(int code) {
		for (o status : values())
			if (status.code == code)
				return status;
		return null;
	}

	public int getCode() {
		return code;
	}

	public String getMemo() {
		return memo;
	}
}
