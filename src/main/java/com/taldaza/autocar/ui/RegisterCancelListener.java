/*
 * Marks the RegisterActivity request as cancelled when the user cancels its progress dialog.
 */
package com.taldaza.autocar.ui;

import android.content.DialogInterface;

class RegisterCancelListener implements DialogInterface.OnCancelListener
{
	final RegisterActivity activity;
		
	  RegisterCancelListener(RegisterActivity activity)
	{
		  this.activity=activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.requestCancelled = true;
	}

}
