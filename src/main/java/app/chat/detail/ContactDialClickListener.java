/*
 * Calls the entry's number, passing its name, through the hosting LinphoneActivity; it serves the
 * call row of entries linked to a contact.
 */
package app.chat.detail;

import android.view.View;

import org.linphone.LinphoneActivity;

class ContactDialClickListener implements View.OnClickListener {
    final CallHistoryDetailsFragment fragment;

    ContactDialClickListener(CallHistoryDetailsFragment callDetailsFrag) {
        fragment = callDetailsFrag;
    }

    @Override
    public void onClick(View v) {
        ((LinphoneActivity) fragment.getActivity()).callNumber
                (fragment.callHistoryEntry.number, fragment.callHistoryEntry.name);
    }
}
