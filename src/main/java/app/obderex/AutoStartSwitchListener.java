/*
 * Saves the switch's checked state as the boolean "autostart.enable" in the default shared
 * preferences of the fragment's activity, replacing the previous value on every toggle.
 */
package app.obderex;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class AutoStartSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final PreferencesFragment fragment;

	AutoStartSwitchListener(PreferencesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // getActivity() is passed as the context, so a toggle is expected only while the fragment
        // is attached.
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("autostart.enable", isChecked).apply();
	}
}
