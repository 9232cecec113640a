// Stand-in for the Alipay SDK's Runnable of H5AuthActivity: stops the loading helper.
package com.alipay.sdk.app;

class d implements Runnable {
	private final H5AuthActivity activity;

	d(H5AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		H5AuthActivity.dismissLoading(activity);
	}
}
