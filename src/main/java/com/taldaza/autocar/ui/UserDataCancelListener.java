/*
 * Sets UserDataSetActivity.cancelled when its progress dialog is cancelled, which makes onSuccess
 * ignore the commit response.
 */
package com.taldaza.autocar.ui;

import android.content.DialogInterface;

class UserDataCancelListener implements
DialogInterface.OnCancelListener
{
	final UserDataSetActivity activity;
		
	  UserDataCancelListener(UserDataSetActivity activity)
	{
		  this.activity=activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.cancelled = true;
	}



}
