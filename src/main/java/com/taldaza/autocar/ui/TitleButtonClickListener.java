/*
 * Routes title-bar clicks: only the activity's left button acts, calling onBackClicked; other
 * views are ignored.
 */
package com.taldaza.autocar.ui;

import android.view.View;

class TitleButtonClickListener implements View.OnClickListener {
	final CustomTitleActivity activity;

	TitleButtonClickListener(CustomTitleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v == activity.leftButton)
			activity.onBackClicked();
	}
}
