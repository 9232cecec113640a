package com.taldaza.autocar.ui.fragment.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/** The name the older screens use for StateView. */
public class LoadingStateView extends StateView {

	public LoadingStateView(Context context, View content, RelativeLayout root) {
		super(context, content, root);
	}
}
