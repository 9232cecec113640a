/*
 * A retry click that reloads the sub-brands of the brand id captured at creation, through
 * GarageFragment.loadSubBrands.
 */
package com.taldaza.autocar.ui.fragment;

import android.view.View;

class BrandRetryListener implements View.OnClickListener {
	final GarageFragment fragment;
	final String brandId;

	BrandRetryListener(GarageFragment fragment, String brandId) {
		this.fragment = fragment;
		this.brandId = brandId;
	}

	@Override
	public void onClick(View v) {
		fragment.loadSubBrands(brandId);
	}
}
