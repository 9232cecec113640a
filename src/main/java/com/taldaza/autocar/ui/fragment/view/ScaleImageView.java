package com.taldaza.autocar.ui.fragment.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView that, once laid out, grows from a thumbnail's rectangle to its own full size.
 */
public class ScaleImageView extends ImageView {

	private int originWidth, originHeight, originX, originY;
	private boolean transition;

	public ScaleImageView(Context context) {
		super(context);
	}

	public void setOriginBounds(int width, int height, int x, int y) {
		originWidth = width;
		originHeight = height;
		originX = x;
		originY = y;
	}

	/** Runs at the first layout, when the view's own size is known. */
	public void startTransition() {
		transition = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (transition && w > 0 && h > 0) {
			transition = false;
			setPivotX(0);
			setPivotY(0);
			setScaleX((float) originWidth / w);
			setScaleY((float) originHeight / h);
			setTranslationX(originX);
			setTranslationY(originY);
			animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300);
		}
	}
}
