// Stand-in for the Alipay SDK's utils: url check and the user-agent suffix.
package com.alipay.sdk.k;

import android.content.Context;

public class j {
	public static boolean isHttpUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	public static String userAgentSuffix(Context context) {
		return " (" + context.getPackageName() + ")";
	}
}
