// Stand-in for the Alipay SDK's loading helper: a progress dialog.
package com.alipay.sdk.l;

import android.app.Activity;
import android.app.ProgressDialog;

public class a {
	private final ProgressDialog dialog;

	public a(Activity activity) {
		dialog = new ProgressDialog(activity);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
