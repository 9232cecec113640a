// Stand-in for the Alipay SDK's DownloadListener of H5AuthActivity: hands a download to the browser.
package com.alipay.sdk.app;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class c implements DownloadListener {
	private final H5AuthActivity activity;

	c(H5AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
