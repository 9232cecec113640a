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
 * waiting on AuthTask.a_3.
 */
public class H5AuthActivity extends Activity {
	private WebView a;
	boolean e;
	com.alipay.sdk.l.a b;

	Handler c;
	boolean d;
	Runnable f;

	public H5AuthActivity() {
		f = new d(this);
	}

	// Marks that the page failed to load.
	static boolean access$1500(H5AuthActivity activity) {
		activity.e = true;
		return true;
	}

	// Creates the helper if needed and starts it; drops it if starting fails.
	static void access$1800(H5AuthActivity activity) {
		if (activity.b == null) {
			activity.b = new com.alipay.sdk.l.a(activity);
		}
		try {
			activity.b.b();
		} catch (Exception ex) {
			activity.b = null;
		}
	}

	// Stops the helper if it is active and drops it.
	static void access$2100(H5AuthActivity activity) {
		if (activity.b != null && activity.b.a()) {
			activity.b.c();
		}
		activity.b = null;
	}

	public void finish() {
		// Wake a thread waiting on AuthTask's lock for the result.
		Object lock = AuthTask.a_3;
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
		if (this.a.canGoBack()) {
            // While history exists and no load error was flagged, Back is consumed without
            // navigating or closing.
            if (this.e) {
                o ret = o.a(
                        o.NETWORK_ERROR.a());
                n.a = n.a(
                        ret.a(), ret.b(), ""
                );
                finish();
            }
        } else {
            n.a = n.a();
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

		// A url rejected by j.a closes the activity before the window or WebView exist.
		if (!com.alipay.sdk.k.j.a(url)) {
			finish();

			return;
		}

		// Feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView, or
		// the call throws.
		super.requestWindowFeature(1);

		c = new Handler(this.getMainLooper());

		LinearLayout root = new LinearLayout(this.getApplicationContext());
		// -1 fills both width and height.
		LinearLayout.LayoutParams lParam01 = new LinearLayout.LayoutParams(-1, -1);
		root.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(root, lParam01);

		a = new WebView(this.getApplicationContext());
		lParam01.weight = 1;
		a.setVisibility(View.VISIBLE);
		root.addView(a, lParam01);
		WebSettings ws = a.getSettings();
		ws.setUserAgentString(ws.getUserAgentString() + com.alipay.sdk.k.j.c(getApplicationContext()));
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

		a.setVerticalScrollbarOverlay(true);

		a.setWebViewClient(new a(this, (byte) 0));
		a.setDownloadListener(new c(this));
		a.loadUrl(url);

		// Reflection lets this run where the method is absent. Any failure is ignored, and the
		// page keeps loading without DOM storage.
		if (Build.VERSION.SDK_INT >= 7) {
			try {
				Method m = this.a.getSettings().getClass()
						.getMethod("setDomStorageEnabled", Boolean.TYPE);

				if (m != null) {
					m.invoke(this.a.getSettings(), true);
				}
			} catch (Exception e) {
				;
			}
		}

		// Reflection lets this run where the method is absent. On failure the interface is left in
		// place.
		try {
			Method m = this.a.getClass().getMethod("removeJavascriptInterface", String.class);

			if (m != null) {
				m.invoke(this.a, "searchBoxJavaBridge_");
			}
		} catch (Exception e) {
			;
		}
    }

    protected void onDestroy() {
        super.onDestroy();

        // Nulling the field makes a second call skip the teardown.
        if(this.a != null) {
            this.a.removeAllViews();
            this.a.destroy();
            this.a = null;
        }

    }
}
