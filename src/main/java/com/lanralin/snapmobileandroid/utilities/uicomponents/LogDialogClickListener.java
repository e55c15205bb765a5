/*
 * Handles a tap in the log popup shown while debug logging is on: item 0 turns debug logging off
 * and item 1 asks the SIP core to upload its collected logs, skipped when no core exists.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.DialogInterface;

import org.linphone.CoreManager;
import org.linphone.core.Core;
import org.linphone.settings.CoreSettings;

class LogDialogClickListener implements DialogInterface.OnClickListener {

    final DialpadButton.DialpadKeyListener keyListener;
    LogDialogClickListener(DialpadButton.DialpadKeyListener keyListener)
    {
        this.keyListener = keyListener;
    }
    @Override

    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            CoreSettings.getInstance().setDebugEnabled(false);
        }

        if (which == 1) {
            Core core = CoreManager.getCoreOrNull();
            if (core != null) {
                core.uploadLogCollection();
            }
        }
    }

}
