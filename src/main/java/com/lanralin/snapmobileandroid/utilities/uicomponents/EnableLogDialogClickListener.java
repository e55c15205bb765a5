/*
 * Handles a tap in the log popup shown while debug logging is off; only item 0 acts, turning debug
 * logging on, and other indices are ignored.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.DialogInterface;

import org.linphone.settings.CoreSettings;

class EnableLogDialogClickListener implements DialogInterface.OnClickListener {

    final DialpadButton.DialpadKeyListener keyListener;
    EnableLogDialogClickListener(DialpadButton.DialpadKeyListener keyListener)
    {
        this.keyListener = keyListener;
    }
    @Override

    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            CoreSettings.getInstance().setDebugEnabled(true);
        }

    }

}
