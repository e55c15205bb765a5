/*
 * On a dialog click, removes the core's default proxy configuration, resets the default account in
 * CoreSettings, refreshes registrations and closes the dialog.
 */
package com.lanralin.snapmobileandroid.login;

import android.content.DialogInterface;

import org.linphone.CoreManager;
import org.linphone.settings.CoreSettings;

class ResetAccountListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    ResetAccountListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The refresh comes after the removal and reset, so it runs against the configuration
        // without that account.
        CoreManager.getCore().removeProxyConfig(CoreManager.getCore().getDefaultProxyConfig());
        CoreSettings.getInstance().resetDefaultAccount();
        CoreManager.getCore().refreshRegisters();
        dialogInterface.dismiss();
    }
}
