/*
 * Dialog button handler that finishes MainActivity for whichever button it is attached to,
 * ignoring the dialog and button index.
 */
package com.taldaza.autocar.ui;

import android.content.DialogInterface;

class MainExitListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainExitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
