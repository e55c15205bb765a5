/*
 * Writes the switch's checked state to the "rport.enable" boolean in the default shared
 * preferences, replacing the stored value on each toggle.
 */
package app.obderex;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class RportSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final PreferencesFragment fragment;

	RportSwitchListener(PreferencesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply() returns at once and saves in the background, with no result to check.
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("rport.enable", isChecked).apply();
	}
}
