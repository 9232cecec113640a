package com.alipay.sdk.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

/**
 * Shows the page named by the "url" extra in a full-window WebView. Finishing wakes any thread
 * waiting on AuthTask.LOCK.
 */
public class H5AuthActivity extends Activity {
	private WebView webView;
	boolean loadError;
	com.alipay.sdk.l.a loading;

	Handler handler;
	boolean d;
	Runnable dismissLoadingTask;

	public H5AuthActivity() {
		dismissLoadingTask = new d(this);
	}

	// Marks that the page failed to load.
	static boolean markLoadError(H5AuthActivity activity) {
		activity.loadError = true;
		return true;
	}

	// Creates the helper if needed and starts it; drops it if starting fails.
	static void showLoading(H5AuthActivity activity) {
		if (activity.loading == null) {
			activity.loading = new com.alipay.sdk.l.a(activity);
		}
		try {
			activity.loading.show();
		} catch (Exception ex) {
			activity.loading = null;
		}
	}

	// Stops the helper if it is active and drops it.
	static void dismissLoading(H5AuthActivity activity) {
		if (activity.loading != null && activity.loading.isShowing()) {
			activity.loading.dismiss();
		}
		activity.loading = null;
	}

	public void finish() {
		// Wake a thread waiting on AuthTask's lock for the result.
		Object lock = AuthTask.LOCK;
		// notify() must be called while holding the lock's monitor, or it throws
		// IllegalMonitorStateException.
		synchronized (lock) {
			try {
				lock.notify();
			} catch (Exception e) {
			}
		}
		super.finish();
	}

	public void onBackPressed() {
		// With history, leave only after a load error;
		// without history, leave with the default result.
		if (this.webView.canGoBack()) {
            // While history exists and no load error was flagged, Back is consumed without
            // navigating or closing.
            if (this.loadError) {
                o ret = o.fromCode(
                        o.NETWORK_ERROR.getCode());
                n.result = n.format(
                        ret.getCode(), ret.getMemo(), ""
                );
                finish();
            }
        } else {
            n.result = n.cancelled();
            finish();
        }
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle;
		String url;
		// A missing bundle, or a failure reading extras, closes the activity before any view is
		// built.
		try {
			bundle = getIntent().getExtras();
			url = bundle != null ? bundle.getString("url") : null;
		} catch (Exception e) {
			this.finish();
			return;
		}
		if (bundle == null) {
			this.finish();
			return;
		}

		// A url rejected by j.isHttpUrl closes the activity before the window or WebView exist.
		if (!com.alipay.sdk.k.j.isHttpUrl(url)) {
			finish();

			return;
		}

		// Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView, or
		// the call throws.
		super.requestWindowFeature(1);

		handler = new Handler(this.getMainLooper());

		LinearLayout root = new LinearLayout(this.getApplicationContext());
		// -1 fills both width and height.
		LinearLayout.LayoutParams lParam01 = new LinearLayout.LayoutParams(-1, -1);
		root.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(root, lParam01);

		webView = new WebView(this.getApplicationContext());
		lParam01.weight = 1;
		webView.setVisibility(View.VISIBLE);
		root.addView(webView, lParam01);
		WebSettings ws = webView.getSettings();
		ws.setUserAgentString(ws.getUserAgentString() + com.alipay.sdk.k.j.userAgentSuffix(getApplicationContext()));
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setSupportMultipleWindows(true);
		ws.setJavaScriptEnabled(true);

		// 不保存密码
		ws.setSavePassword(false);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);

		// Raises the minimum font size 8 above the WebView default.
		ws.setMinimumFontSize(ws.getMinimumFontSize() + 8);
		ws.setAllowFileAccess(false);
		ws.setTextSize(WebSettings.TextSize.NORMAL);

		webView.setVerticalScrollbarOverlay(true);

		webView.setWebViewClient(new a(this, (byte) 0));
		webView.setDownloadListener(new c(this));
		webView.loadUrl(url);

		// Reflection lets this run where the method is absent. Any failure is ignored, and the
		// page keeps loading without DOM storage.
		if (Build.VERSION.SDK_INT >= 7) {
			try {
				Method m = this.webView.getSettings().getClass()
						.getMethod("setDomStorageEnabled", Boolean.TYPE);

				if (m != null) {
					m.invoke(this.webView.getSettings(), true);
				}
			} catch (Exception e) {
				;
			}
		}

		// Reflection lets this run where the method is absent. On failure the interface is left in
		// place.
		try {
			Method m = this.webView.getClass().getMethod("removeJavascriptInterface", String.class);

			if (m != null) {
				m.invoke(this.webView, "searchBoxJavaBridge_");
			}
		} catch (Exception e) {
			;
		}
    }

    protected void onDestroy() {
        super.onDestroy();

        // Nulling the field makes a second call skip the teardown.
        if(this.webView != null) {
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }

    }
}
