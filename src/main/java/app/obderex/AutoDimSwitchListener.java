/*
 * Stores the switch's checked state in the activity's default shared preferences under
 * "autodim.enable", replacing any earlier value each time the user toggles it.
 */
package app.obderex;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class AutoDimSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final PreferencesFragment fragment;

	AutoDimSwitchListener(PreferencesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so no failure is reported here.
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("autodim.enable", isChecked).apply();
	}
}
