/*
 * Keeps the "acra.enable" flag in the default shared preferences equal to the switch: each toggle
 * writes the new checked state, and nothing else is done here.
 */
package app.obderex;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class CrashReportSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final PreferencesFragment fragment;

	CrashReportSwitchListener(PreferencesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply() saves in the background and gives no result, so the write is not confirmed.
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("acra.enable", isChecked).apply();
	}
}
