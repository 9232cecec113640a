/*
 * Shows one picture full-screen in a ScaleImageView, with a transition that starts from the tapped
 * thumbnail's on-screen bounds. onCreate reads the image URL and the origin width, height and x/y
 * from the extras, each 0 when absent. It passes the bounds to the view and starts the transition
 * before Glide loads the image, which is scaled to fit.
 */
package com.taldaza.autocar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.ui.fragment.view.ScaleImageView;

public class PictureScaleActivity extends BaseTitleActivity {

	private String imageUrl;
	private ScaleImageView scaleView ;
	private int position,locationX,locationY,width,height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		imageUrl = i.getStringExtra("imgurl");
		position = i.getIntExtra("position", 0);
		locationX = i.getIntExtra("locationX", 0);
		locationY = i.getIntExtra("locationY", 0);
		width = i.getIntExtra("width", 0);
		height = i.getIntExtra("height", 0);
		
		scaleView = new ScaleImageView(this);
		// The bounds are set before startTransition, so the transition begins at the thumbnail's
		// place and size.
		scaleView.setOriginBounds(width,height,locationX,locationY);
		scaleView.startTransition();
		scaleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scaleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(scaleView);
		
		Glide.with(this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(scaleView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRightClick() {

	}

	@Override
	public void onLeftClick() {
		// The title bar's left button closes the screen.
		finish();
	}
}
