/*
 * An ImageView whose zoom, scale type, tap and long-click handling are handed to an
 * ImageZoomHelper created in the constructor. Each image setter calls attacher.update() after the
 * drawable changes. The blockParentIntercept flag and the tap listener are copied to the helper
 * both when they are set and again when the view is attached to a window. Detaching calls cleanup
 * on the helper, and attaching recreates it if it is null.
 */
package com.taldaza.autocar.ui.view.picture;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Just a simple {@link android.widget.ImageView} implementation that enables
 * {@link android.widget.ImageView} zooming
 */
public class PhotoView extends ImageView {

	private PhotoTapListener tapListener;
	private ImageZoomHelper attacher;
	public boolean blockParentIntercept = false;

	private ScaleType pendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// Calling super bypasses the override, so ImageView itself draws through a matrix, while
		// getScaleType reports the helper's scale type instead.
		super.setScaleType(ScaleType.MATRIX);
		attacher = new ImageZoomHelper(this, blockParentIntercept);
		// If the superclass constructor called setScaleType, attacher was still null and the value
		// went to pendingScaleType; that field has no initializer, so it keeps the value and it is
		// applied here.
		if (null != pendingScaleType) {
			setScaleType(pendingScaleType);
			pendingScaleType = null;
		}
	}

	public float getScale() {
		return attacher.getScale();
	}

	public void zoomTo(float scale, float focalX, float focalY) {
		attacher.setScale(scale, focalX, focalY);
	}

	public void setTapListener(PhotoTapListener listener) {
		tapListener = listener;

		// The null check covers calls made before the helper exists; onAttachedToWindow applies
		// the stored listener again later.
		if (null != attacher) {
			attacher.setOnPhotoTapListener(listener);
		}
	}

	/**
	 * Sets whether the parent is blocked from intercepting touch events.
	 */
	public void setBlockParentIntercept(boolean block) {
		blockParentIntercept = block;

		if (null != attacher) {
			attacher.blockParentIntercept = block;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return attacher.getScaleType();
	}

	@Override
	protected void onAttachedToWindow() {
		if (null == attacher) {
			attacher = new ImageZoomHelper(this, blockParentIntercept);
		} else {
			attacher.blockParentIntercept = blockParentIntercept;
		}
		
		if(null != tapListener){
			attacher.setOnPhotoTapListener(tapListener);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		attacher.cleanup();
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		// setImageBitmap calls through to this method
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (null != attacher) {
			attacher.update();
		}
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		attacher.setOnLongClickListener(l);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (null != attacher) {
			attacher.setScaleType(scaleType);
		} else {
			pendingScaleType = scaleType;
		}
	}

}
