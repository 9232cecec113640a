/*
 * When the dialog is cancelled rather than answered by a button, sets skipNextResult on
 * PasswordModifyActivity for the activity to read later.
 */
package com.taldaza.autocar.ui;

import android.content.DialogInterface;

class PasswordCancelListener implements DialogInterface.OnCancelListener {

    final PasswordModifyActivity activity;

    PasswordCancelListener(PasswordModifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.skipNextResult = true;
    }

}
