/*
 * Records the switch's checked state as "vibration.enable" in the default shared preferences of
 * the fragment's activity each time it changes.
 */
package app.obderex;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class VibrationSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final PreferencesFragment fragment;
	
	VibrationSwitchListener(PreferencesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The new value is written unconditionally, even if it equals the stored one.
		PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("vibration.enable", isChecked).apply();
	}
}
