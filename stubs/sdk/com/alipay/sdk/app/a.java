// Stand-in for the Alipay SDK's WebViewClient of H5AuthActivity: shows the loading helper while a page loads, flags a load error.
package com.alipay.sdk.app;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class a extends WebViewClient {
	private final H5AuthActivity activity;

	a(H5AuthActivity activity, byte unused) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		H5AuthActivity.showLoading(activity);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		H5AuthActivity.dismissLoading(activity);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		H5AuthActivity.markLoadError(activity);
	}
}
