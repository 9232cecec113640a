/*
 * Handles a retry tap on OverviewFragment's error state. It shows the loading overlay again, then
 * reloads the special info in the simple layout, or otherwise only whichever of the sub-brand info
 * and the year car list is still null.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;

class OverviewRetryListener implements View.OnClickListener {
	final OverviewFragment fragment;

	OverviewRetryListener(OverviewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.stateHelper.showLoading();
		if (fragment.isSimpleLayout) {
			fragment.loadSpecialInfo();
		} else {
			if (fragment.subBrandInfo == null)
				fragment.loadSubBrandInfo();
			if (fragment.yearCarList == null)
				fragment.loadCarListByYear();
		}
	}
}
