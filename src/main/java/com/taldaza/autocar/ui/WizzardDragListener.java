/*
 * Drag listener on the last intro page that only logs the view and returns false, so by Android's
 * drag rules it receives no further events for that drag.
 */
package com.taldaza.autocar.ui;

import android.util.Log;
import android.view.DragEvent;
import android.view.View;

class WizzardDragListener implements View.OnDragListener
{
	final WizzardActivity activity;
		
	  WizzardDragListener(WizzardActivity activity)
	{
		  this.activity=activity;
	}

	@Override
	public boolean onDrag(View v, DragEvent event)
	{
		Log.i("Wizzard", v.toString());
		return false;
	}
}
