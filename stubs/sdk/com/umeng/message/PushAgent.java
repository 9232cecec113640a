// Stand-in for the Umeng push SDK's PushAgent: there is no push service here, so the device never gets a registration id.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static final PushAgent instance = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
	}

	public String getRegistrationId() {
		return "";
	}
}
