package com.taldaza.autocar.ui;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {

    final LoginActivity activity;

    LoginCancelListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on cancel, such as back or an outside touch, and sets loginCancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.loginCancelled = true;
    }

}
