/*
 * Marks the Register2Activity request as cancelled when the user cancels its progress dialog.
 */
package com.taldaza.autocar.ui;

import android.content.DialogInterface;

class Register2CancelListener implements DialogInterface.OnCancelListener
{
	final Register2Activity activity;
		
	  Register2CancelListener(Register2Activity activity)
	{
		  this.activity=activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.requestCancelled = true;
	}

}
