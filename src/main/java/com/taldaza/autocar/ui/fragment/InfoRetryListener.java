/*
 * A retry click that shows the loading state first, then reloads the special info or the car list
 * as specialMode says.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;

class InfoRetryListener implements View.OnClickListener {
	final InfoFragment fragment;

	InfoRetryListener(InfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.stateHelper.showLoading();
		if (fragment.specialMode)
			fragment.loadSpecialInfo();
		else
			fragment.loadCarList();
	}
}
