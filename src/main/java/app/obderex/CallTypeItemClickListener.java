/*
 * Handles a pick in the calling-type popup menu. It stores 1, 2 or 0 under "calltype.enable" in
 * the default preferences and shows the chosen label in the owner's selectedCallingText.
 */
package app.obderex;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.onecloud.onecloudmobile.R;

class CallTypeItemClickListener implements PopupMenu.OnMenuItemClickListener {
	final CallingTypeMenuListener holder;
	
	CallTypeItemClickListener(CallingTypeMenuListener holder) {
		this.holder = holder;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(holder.owner.getActivity());
        // The choice is recognized by its title text, so any title that matches neither the phone
        // string nor the ask string lands in the fallback case.
        String type = item.getTitle().toString();
        if(type.equals(holder.owner.getString(R.string.call_type_phone))) {
            prefs.edit().putInt("calltype.enable", 1).apply();
            holder.owner.selectedCallingText.setText(holder.owner.getString(R.string.call_type_phone));
        } else if(type.equals(holder.owner.getString(R.string.call_type_ask))) {
            prefs.edit().putInt("calltype.enable", 2).apply();
            holder.owner.selectedCallingText.setText(holder.owner.getString(R.string.call_type_ask));
        } else {
            // The fallback case labels the choice with the app name, not with the item's own
            // title.
            prefs.edit().putInt("calltype.enable", 0).apply();
            holder.owner.selectedCallingText.setText(holder.owner.getString(R.string.app_name));
        }
		// Returning true marks the click as handled.
		return true;
	}
}
