// Stand-in for the Umeng analytics session calls (b = resume, a = pause): nothing is reported here.
package com.umeng.a;

import android.content.Context;

public class b {
	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
