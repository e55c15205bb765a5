/*
 * Forwards a tapped row's position to the dialer fragment's selectListItem(), which decides what
 * selecting that row does; the clicked view and row id are not passed on.
 */
package org.linphone.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Clicking on an item in the list
 */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    final DialerFragment dialerFragment;

    ListItemClickListener(DialerFragment dialerFragment) {
        this.dialerFragment = dialerFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialerFragment.selectListItem(position);
    }
}
