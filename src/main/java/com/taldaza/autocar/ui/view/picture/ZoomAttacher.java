package com.taldaza.autocar.ui.view.picture;

/** Holds the tap listener name PhotoPageView uses; the zooming itself is ImageZoomHelper's. */
public interface ZoomAttacher {

	interface OnPhotoTapListener extends PhotoTapListener {
	}
}
