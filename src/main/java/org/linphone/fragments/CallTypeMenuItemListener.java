/*
 * Saves the picked call type as an int under "calltype.enable" in the default shared preferences,
 * then asks the dialer fragment to refresh its call-type display.
 */
package org.linphone.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.onecloud.onecloudmobile.R;

/**
 * Clicking on one of the call type options
 */
class CallTypeMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final CallTypeClickListener callTypeClickListener;

    CallTypeMenuItemListener(CallTypeClickListener callTypeClickListener) {
        this.callTypeClickListener = callTypeClickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(callTypeClickListener.dialerFragment.getActivity());
        int id = item.getItemId();
        // Phone stores 1 and ask stores 2. Any other item, including the app item, stores 0.
        if (id == R.id.call_type_phone) {
            pref.edit().putInt("calltype.enable", 1).apply();
        } else if (id == R.id.call_type_ask) {
            pref.edit().putInt("calltype.enable", 2).apply();
        } else {
            pref.edit().putInt("calltype.enable", 0).apply();
        }
        // apply() updates the in-memory preferences at once, so a read right after already sees
        // the new value; returning true marks the click as handled.
        callTypeClickListener.dialerFragment.refreshCallType();
        return true;
    }
}
