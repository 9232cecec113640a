package com.taldaza.autocar.ui.view.picture;

import android.content.Context;

/** PhotoView under the method names PhotoPageView uses. */
public class ZoomImageView extends PhotoView {

	public ZoomImageView(Context context) {
		super(context);
	}

	public void setOnPhotoTapListener(PhotoTapListener listener) {
		setTapListener(listener);
	}

	/** A downloaded photo can be zoomed, so the pager must not take its drags then. */
	public void setIsDownloaded(boolean downloaded) {
		setBlockParentIntercept(downloaded);
	}

	public void setScale(float scale, float focalX, float focalY) {
		zoomTo(scale, focalX, focalY);
	}
}
