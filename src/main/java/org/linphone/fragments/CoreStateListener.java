package org.linphone.fragments;

import com.onecloud.onecloudmobile.R;

import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * Keeps the status bar's LED and text on the registration of the default account. Added by
 * StatusFragment.onResume(), removed by onPause().
 */
class CoreStateListener extends CoreListenerStub {
    final StatusFragment fragment;

    CoreStateListener(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
        // With every account removed, the bar says there is none.
        if (core.getProxyConfigList().length == 0) {
            fragment.statusLed.setImageResource(R.drawable.led_disconnected);
            fragment.statusText.setText(fragment.getString(R.string.no_account));
            return;
        }

        // Only the default account (or any account while none is the default) drives the bar.
        ProxyConfig defaultProxyConfig = core.getDefaultProxyConfig();
        if (defaultProxyConfig == null || defaultProxyConfig == proxyConfig) {
            fragment.statusLed.setImageResource(fragment.getLedIcon(state));
            fragment.statusText.setText(fragment.getStatusText(state));
        }
    }
}
