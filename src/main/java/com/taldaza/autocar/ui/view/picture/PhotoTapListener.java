/*
 * Receives a single tap on a zoomable photo, with its coordinates in the view.
 */
package com.taldaza.autocar.ui.view.picture;

import android.view.View;

public interface PhotoTapListener {
	void onPhotoTap(View view, float x, float y);
}
