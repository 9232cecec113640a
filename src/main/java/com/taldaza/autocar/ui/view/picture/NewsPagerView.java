/*
 * ViewPager that swallows any exception thrown while deciding whether to intercept a touch event,
 * treating that event as not intercepted so it goes on to the child views.
 */
package com.taldaza.autocar.ui.view.picture;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NewsPagerView extends ViewPager {
	 public NewsPagerView(Context context, AttributeSet attrs) {
		        super(context, attrs);

	 }
	 public NewsPagerView(Context context) {
		        super(context);

	 }
	 
	 @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		 boolean intercepted = false;
		 try {
			 intercepted = super.onInterceptTouchEvent(ev);
		 } catch(Exception ex) {}
		 return intercepted;
	}
}
