/*
 * Serves the call row of entries with no linked contact: it dials the entry's number and passes
 * its name to the hosting LinphoneActivity.
 */
package app.chat.detail;

import android.view.View;

import org.linphone.LinphoneActivity;

class DialClickListener implements View.OnClickListener {
    final CallHistoryDetailsFragment fragment;

    DialClickListener(CallHistoryDetailsFragment callDetailsFrag) {
        fragment = callDetailsFrag;
    }

    @Override
    public void onClick(View v) {
        ((LinphoneActivity) fragment.getActivity()).callNumber
                (fragment.callHistoryEntry.number, fragment.callHistoryEntry.name);
    }
}
