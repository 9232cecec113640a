// Stand-in for the Umeng analytics session calls (com.umeng.umsdk:common's MobclickAgent, whose classes the JVM's
// verifier refuses here): nothing is reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
