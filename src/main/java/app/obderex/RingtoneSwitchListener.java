package app.obderex;

import android.widget.CompoundButton;

/**
 * Passes the switch's checked state straight to the owning fragment's applyDeviceRingtoneSetting
 * instead of writing a preference itself.
 */
class RingtoneSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final PreferencesFragment fragment;
	
	RingtoneSwitchListener(PreferencesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		fragment.applyDeviceRingtoneSetting(isChecked);
	}
}
