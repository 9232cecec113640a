/*
 * When the progress dialog is cancelled, sets the ConvertActivity flag that marks the running
 * operation as cancelled.
 */
package com.taldaza.autocar.ui;

import android.content.DialogInterface;

class ConvertCancelListener implements DialogInterface.OnCancelListener
{
	final ConvertActivity activity;
		
	  ConvertCancelListener(ConvertActivity activity)
	{
		  this.activity=activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.progressCancelled = true;
	}
}
