/*
 * A pull-to-refresh header whose shown height is set from outside through setVisibleHeight. It has
 * three states: 0 normal, 1 release to refresh and 2 refreshing. setState swaps the arrow and the
 * progress bar, animates the arrow between its two directions and sets the hint text, and
 * remembers the state so a repeated call does nothing. Construction ends in state 2, so the header
 * starts with the loading hint and the spinner.
 */
package com.taldaza.autocar.ui.view.xlview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldaza.autocar.R;

/**
 * 下拉刷新头布局
 */
public class XListViewHeader extends LinearLayout {

	private LinearLayout container;
	private ImageView arrowImage;
	private TextView statusText;
	private ProgressBar progressBar;
	
	private Animation rotateUp;
	private Animation rotateDown;
	private View hiddenView;
	
	private final int rotateDuration = 180;
	private int visibleHeight;
	
	private int state = 0;
	private Context context;
	
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_header, null);
		addView(container, lp);
		// Bottom gravity places the inflated container against the lower edge of this header.
		setGravity(Gravity.BOTTOM);
		
		arrowImage = (ImageView) findViewById(R.id.list_head_arrow);	
		statusText = (TextView) findViewById(R.id.list_head_tip);
		progressBar = (ProgressBar) findViewById(R.id.list_head_progress);
		hiddenView = findViewById(R.id.list_header_hidden);
		setArrowIcon();
		
		// Both rotations pivot on the arrow's centre and keep their end angle when they finish;
		// rotateUp turns the arrow to -180 degrees and rotateDown turns it back to 0.
		rotateUp = new RotateAnimation(0, -180,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(this.rotateDuration);
		rotateUp.setFillAfter(true);
		
		rotateDown = new RotateAnimation(-180, 0,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(this.rotateDuration);
		rotateDown.setFillAfter(true);
		
		// The state field starts at 0, so this call passes the equality guard and applies the
		// refreshing look.
		setState(2);
	}

	public int getVisibleHeight() {
		return this.visibleHeight;
	}
	
	// 0: normal, 1: release to refresh, 2: refreshing
	public void setState(int state) {
		// Returning on an equal state stops the arrow animation from restarting when the same
		// state is set again.
		if (state == this.state) {
			return ;
		}
		
		if (state == 2) {
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		switch (state) {
		case 0:
			// Going from release (1) back to normal flips the arrow down with rotateDown, while
			// coming from refreshing (2) only clears the arrow's animation.
			if (this.state == 1) {
				arrowImage.startAnimation(rotateDown);
			}
			
			if (this.state == 2) {
				this.arrowImage.clearAnimation();
			}
			this.statusText.setText(R.string.xlistview_header_hint_normal);
			break;
		case 1:
			if (this.state != 1) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUp);
				statusText.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case 2:
			statusText.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			break;
		}
		this.state = state;
	}

	@TargetApi(16)
	public void setArrowIcon() {
		this.arrowImage.setImageResource(R.drawable.xlistview_arrow);
	}
	
	public void setVisibleHeight(int height) {
		// The raw value, even a negative one, is stored for getVisibleHeight, but the layout
		// height is clamped at 0; for example -20 is stored while the container lays out at height
		// 0.
		this.visibleHeight = height;
		if(height < 0){ 
			height = 0;
		}
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}
}
