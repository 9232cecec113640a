/*
 * Registers itself as the ImageView's touch and layout listener and feeds every touch to a scale
 * detector and a gesture detector. Each gesture edits zoomMatrix; apply() then joins it with
 * baseMatrix, shifts the image back over the view and sets the result. update() refits baseMatrix
 * and resets the zoom.
 */
package com.taldaza.autocar.ui.view.picture;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Pinch zoom, drag and double-tap zoom for an ImageView in MATRIX mode. The image is first fitted
 * by the scale type (baseMatrix); the user's zoom and drag are kept in zoomMatrix, between 1x and
 * 3x.
 */
public class ImageZoomHelper extends GestureDetector.SimpleOnGestureListener
		implements View.OnTouchListener, View.OnLayoutChangeListener, ScaleGestureDetector.OnScaleGestureListener {

	private static final float MAX_SCALE = 3f;

	public boolean blockParentIntercept;
	private ImageView imageView;
	private ScaleType scaleType = ScaleType.FIT_CENTER;
	private Matrix baseMatrix = new Matrix();
	private Matrix zoomMatrix = new Matrix();
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private PhotoTapListener tapListener;
	private View.OnLongClickListener longClickListener;

	public ImageZoomHelper(ImageView imageView, boolean blockParentIntercept) {
		this.imageView = imageView;
		this.blockParentIntercept = blockParentIntercept;
		gestureDetector = new GestureDetector(imageView.getContext(), this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
	}

	public float getScale() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		// zoomMatrix is only scaled evenly and translated, so its X scale is the zoom factor; the
		// fit in baseMatrix is not counted.
		return values[Matrix.MSCALE_X];
	}

	public void setScale(float scale, float focalX, float focalY) {
		// Scales relative to the current zoom: at 2x, setScale(1, ...) posts a factor of 0.5 about
		// the focal point.
		float factor = scale / getScale();
		zoomMatrix.postScale(factor, factor, focalX, focalY);
		apply();
	}

	public void setOnPhotoTapListener(PhotoTapListener listener) {
		tapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		update();
	}

	/** Fits the current drawable to the view again and drops the zoom. */
	public void update() {
		Drawable d = imageView.getDrawable();
		baseMatrix.reset();
		zoomMatrix.reset();
		// With no drawable, or before the first layout (width 0), baseMatrix stays the identity;
		// onLayoutChange calls update again once the size changes.
		if (d != null && imageView.getWidth() > 0) {
			Matrix.ScaleToFit fit = scaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
					: scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
					: scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), fit);
		}
		apply();
	}

	/** Called when the view is detached: the tap listener and the zoom are dropped. */
	public void cleanup() {
		tapListener = null;
		zoomMatrix.reset();
	}

	/** Keeps the image over the view (centred where it is smaller) and shows it. */
	private void apply() {
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(zoomMatrix);
		Drawable d = imageView.getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			m.mapRect(rect);
			float dx = shift(rect.left, rect.right, imageView.getWidth());
			float dy = shift(rect.top, rect.bottom, imageView.getHeight());
			// The correction also goes into zoomMatrix, so the next gesture starts from the
			// corrected position and does not jump back.
			zoomMatrix.postTranslate(dx, dy);
			m.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(m);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// If the image is no larger than the view on this axis, it is centred. A span of
			// 100-300 in a 600 view shifts by (600-300-100)/2 = 100, to 200-400.
			return (size - end - start) / 2;
		}
		// If the image is larger, a gap at either edge is closed: a left edge at 20 shifts by -20.
		// With no gap, it does not shift.
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Once the image is zoomed in, the parent is asked not to take the touch stream, so a drag
		// pans the image.
		if (blockParentIntercept && getScale() > 1f && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a change of size refits; a layout pass at the same size keeps the user's zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = getScale();
		// Limits this step so the total zoom stays between 1x and MAX_SCALE: at 2.5x, a factor of
		// 1.5 becomes 3/2.5 = 1.2.
		float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
		zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		apply();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The distances are the last position minus the new one, so they are negated to move the
		// image with the finger; apply() then stops the pan at the edges.
		zoomMatrix.postTranslate(-distanceX, -distanceY);
		apply();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Any zoom above 1x goes back to 1x; otherwise the image zooms to 2x about the tap point.
		setScale(getScale() > 1f ? 1f : 2f, e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (tapListener != null) {
			tapListener.onPhotoTap(imageView, e.getX(), e.getY());
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (longClickListener != null) {
			longClickListener.onLongClick(imageView);
		}
	}
}
