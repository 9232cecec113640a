/*
 * Retry handler for the sub-brand drawer that reloads the sub-brands of the brand id it was built
 * with.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;

class BrandClickListener implements View.OnClickListener {
	final CarHomeFragment fragment;
	final String brandId;

	BrandClickListener(CarHomeFragment fragment, String brandId) {
		this.fragment = fragment;
		this.brandId = brandId;
	}

	@Override
	public void onClick(View v) {
		fragment.loadSubBrands(brandId);
	}
}
