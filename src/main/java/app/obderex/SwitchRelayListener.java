package app.obderex;

import android.widget.CompoundButton;

class SwitchRelayListener implements CompoundButton.OnCheckedChangeListener {
	final PreferencesFragment fragment;
	
	SwitchRelayListener(PreferencesFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Nothing is stored here; the new state goes straight to the fragment.
		fragment.applyStorageSetting(isChecked);
	}
}
