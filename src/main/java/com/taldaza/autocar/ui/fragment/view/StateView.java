/*
 * Switches a screen between its content and three overlays that are created in code: a progress
 * bar, an empty notice and a tap-to-retry error notice, each centred in root. Every show method
 * goes through one private switch that sets all four visibilities together.
 */
package com.taldaza.autocar.ui.fragment.view;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Loading, empty and error overlays added to root over a content view. Only one of the four shows
 * at a time.
 */
public class StateView {

	private View content, loading, empty, error;

	public StateView(Context context, View content, RelativeLayout root) {
		this.content = content;
		loading = addOverlay(root, new ProgressBar(context));
		empty = addOverlay(root, newText(context, "暂无数据"));
		error = addOverlay(root, newText(context, "加载失败，点击重试"));
	}

	private static TextView newText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		return tv;
	}

	private static View addOverlay(RelativeLayout root, View v) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The overlays start hidden, so the content shows until a show method is called.
		v.setVisibility(View.GONE);
		root.addView(v, lp);
		return v;
	}

	private void show(View shown) {
		// The content becomes INVISIBLE rather than GONE, so it keeps its size and the layout
		// around the overlays does not move; the overlays use GONE.
		content.setVisibility(shown == content ? View.VISIBLE : View.INVISIBLE);
		loading.setVisibility(shown == loading ? View.VISIBLE : View.GONE);
		empty.setVisibility(shown == empty ? View.VISIBLE : View.GONE);
		error.setVisibility(shown == error ? View.VISIBLE : View.GONE);
	}

	/** A tap on the error overlay calls l. */
	public void setOnRetryListener(View.OnClickListener l) {
		error.setOnClickListener(l);
	}

	/**
	 * This setter, the two below and setOnRetryListener all set the one click listener of the
	 * error overlay, so the last call wins.
	 */
	public void setRetryListener(View.OnClickListener l) {
		setOnRetryListener(l);
	}

	public void setOnRetryClickListener(View.OnClickListener l) {
		setOnRetryListener(l);
	}

	public void setReloadListener(View.OnClickListener l) {
		setOnRetryListener(l);
	}

	public void showLoading() {
		show(loading);
	}

	public void showEmpty() {
		show(empty);
	}

	public void showError() {
		show(error);
	}

	public void showFailed() {
		show(error);
	}

	public void showContent() {
		show(content);
	}

	/** Hides every overlay and shows the content again. */
	public void dismiss() {
		show(content);
	}
}
