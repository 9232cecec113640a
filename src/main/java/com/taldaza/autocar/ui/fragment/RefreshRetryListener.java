/*
 * Handles a retry tap on GarageFragment: it shows its loading state, then loads the car home data
 * again.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;

class RefreshRetryListener implements View.OnClickListener {
	final GarageFragment fragment;

	RefreshRetryListener(GarageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.showLoading();
		fragment.loadCarHome();
	}
}
