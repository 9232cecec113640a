/*
 * Shows one news picture as a zoomable PhotoView with a large progress spinner centred over it.
 * setImageBytes passes the raw bytes to decodeBitmap, which first reads only the image bounds to
 * pick a sample size and then decodes the bitmap. On success the spinner is hidden and the photo
 * shown; on failure the spinner stays up and the photo is hidden. The loaded flag records whether
 * a picture is displayed and is handed to PhotoView to block parent touch interception, and
 * resetZoom returns a zoomed photo to scale 1.
 */
package com.taldaza.autocar.ui.view.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taldaza.autocar.R;
import com.taldaza.autocar.service.Dimensions;

/**
 * 资讯图片视图项
 */
public class NewsPagerItem extends RelativeLayout implements PhotoTapListener {

	public PhotoView photoView;
	private boolean loaded = false;
	private ProgressBar progressBar;
	private Context context;
	
	/**
	 * The photo is added before the spinner so the spinner draws on top of it, and both start
	 * visible until setImageBytes or showImage decides which one to show.
	 */
	public NewsPagerItem(Context context) {
		super(context);
		
		this.context = context;
		setBackgroundColor(getResources().getColor(R.color.frame_activity_background));
		
		photoView = new PhotoView(context);
		photoView.setTapListener(this);
		RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		photoParams.addRule(CENTER_IN_PARENT);
		addView(photoView, photoParams);
		
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
		progressParams.addRule(CENTER_IN_PARENT);
		addView(progressBar, progressParams);
	}

	/**
	 * Returns null when the bytes are null or empty, cannot be decoded, or decoding throws
	 * OutOfMemoryError, so callers only need a null check.
	 */
	public Bitmap decodeBitmap(byte[] imageBytes, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;
		if(imageBytes == null || imageBytes.length == 0){
	    	return bitmap;
	    }
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixel memory,
			// which is all the sample-size loop needs.
			options.inJustDecodeBounds = true;
			Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);//目的是得到宽高
			if (bm != null) {
				bm.recycle();
			}
			//采样比率
			if(options.inSampleSize <= 1){
				options.inSampleSize = 1;
			}
			
		    // Raises the sample size one step at a time until the pixel count divided by it is at
		    // most 921600*3; for example 4000x3000 gives 12,000,000, fails at 4 (3,000,000) and
		    // stops at 5 (2,400,000).
		    while((options.outHeight * options.outWidth) / options.inSampleSize > 921600*3){
		        options.inSampleSize++;
		    }
		    
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			Bitmap temp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
			if (temp != null) {
				bitmap = temp;
			}
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}
		return bitmap;
	}
	
	@Override
	public void onPhotoTap(View view, float x, float y) {
		
	}
	
	public void setImageBytes(byte[] imageBytes) {
		boolean isFailed = false;
		Bitmap bitmap = null;
		if (imageBytes == null || imageBytes.length == 0) {
			isFailed = true;
		} else {
			bitmap = decodeBitmap(imageBytes, Dimensions.INSTANCE.width, Dimensions.INSTANCE.height);
			if (bitmap != null) {
				isFailed = false;
				loaded = true;
			} else {
				isFailed = true;
			}
		}
		
		// A failed decode leaves the spinner showing in place of the picture rather than switching
		// to an error view.
		if (isFailed) {
			loaded = false;
			progressBar.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.INVISIBLE);
		} else {
			// show image
			loaded = true;
			progressBar.setVisibility(View.INVISIBLE);
			photoView.setVisibility(View.VISIBLE);
			photoView.setBlockParentIntercept(loaded);	
			photoView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * Reveals the photo and turns on parent-intercept blocking without changing the bitmap it
	 * already holds.
	 */
	public void showImage() {
		loaded = true;
		progressBar.setVisibility(View.INVISIBLE);
		photoView.setVisibility(View.VISIBLE);
		photoView.setBlockParentIntercept(loaded);
	}
	
	/**
	 * Only acts when the photo is scaled, zooming back to 1 around the centre of the Dimensions
	 * width and height.
	 */
	public void resetZoom() {
		if (photoView.getScale() != 1) {
			photoView.zoomTo(1f, Dimensions.INSTANCE.width / 2, Dimensions.INSTANCE.height/ 2);
		}
	}
}
