/*
 * Saves the switch state as "geolocation.enable" in the default shared preferences, then asks
 * LocalizationHelper to resolve the country again with the fragment's activity.
 */
package app.obderex;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import app.helpers.LocalizationHelper;

class GeolocationSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final PreferencesFragment fragment;

    GeolocationSwitchListener(PreferencesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("geolocation.enable", isChecked).apply();

        // The country is resolved after the write; apply() has already updated the in-memory value
        // by then.
        LocalizationHelper.resolveCountry(fragment.getActivity());
    }
}
