/*
 * Opens a popup menu of call-type choices anchored to the dialer's call-type view, titles the app
 * item with the app's name, and hands item clicks to CallTypeMenuItemListener.
 */
package org.linphone.fragments;

import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.onecloud.onecloudmobile.R;

class CallTypeClickListener implements View.OnClickListener {
    final DialerFragment dialerFragment;

    CallTypeClickListener(DialerFragment dialerFragment) {
        this.dialerFragment = dialerFragment;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(dialerFragment.getActivity(), dialerFragment.callTypeAnchor);
        popup.getMenuInflater().inflate(R.menu.dialer_calling_type_menu, popup.getMenu());
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // Every item in the menu needs an icon, since getIcon() returns null for an item
            // without one; alpha runs 0 to 255, so 222 dims each icon slightly.
            popup.getMenu().getItem(i).getIcon().setAlpha(222);
        }
        popup.getMenu().findItem(R.id.call_type_app).setTitle("Call with " + dialerFragment.getString(R.string.app_name));

        popup.setOnMenuItemClickListener(new CallTypeMenuItemListener(this));
        // The menu is shown through MenuPopupHelper instead of popup.show() so that
        // setForceShowIcon can make the icons appear beside the titles.
        MenuPopupHelper menuHelper = new MenuPopupHelper(dialerFragment.getContext(), (MenuBuilder) popup.getMenu(), dialerFragment.callTypeAnchor);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
    }
}
