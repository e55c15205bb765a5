/*
 * Mirrors the switch's checked state into the "echocancellation.enable" boolean in the default
 * shared preferences of the fragment's activity, overwriting the prior value each time.
 */
package app.obderex;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class EchoCancellationSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final PreferencesFragment fragment;

	EchoCancellationSwitchListener(PreferencesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The key string must match the one read elsewhere, or the saved value is not picked up.
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("echocancellation.enable", isChecked).apply();
	}
}
