/*
 * Takes the label of the tapped DrawableItem as an address. It then either puts the label in the
 * dialer's address field and toggles the dialpad, or starts a call to it, and in both cases
 * dismisses the dialog.
 */
package org.linphone.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import app.calls.DrawableItem;

/**
 * Clicking on an item in the dialog.
 */
class DialogItemClickListener implements AdapterView.OnItemClickListener {
    final DialerFragment dialerFragment;
    final Dialog dialog;

    DialogItemClickListener(DialerFragment dialerFragment, Dialog dialog) {
        this.dialerFragment = dialerFragment;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        DrawableItem item = (DrawableItem) parent.getItemAtPosition(position);
        String uri = item.getLabel();
        // This is a static flag, so the choice is shared by every DialerFragment.
        if (DialerFragment.editAddressOnSelect) {
            dialerFragment.addressField.setText(uri);
            dialerFragment.toggleDialpad();
        } else {
            dialerFragment.startCall(uri);
        }
        dialog.dismiss();
    }
}
