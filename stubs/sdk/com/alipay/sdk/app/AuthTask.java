// Stand-in for the Alipay SDK's AuthTask: only the lock a waiting auth call sleeps on.
package com.alipay.sdk.app;

public class AuthTask {
	public static final Object LOCK = new Object();
}
