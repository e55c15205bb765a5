/*
 * Leaves the call details screen and asks the activity to display the linked contact. It passes
 * the entry's sequence as "Contact Position" and isServerContact as "viewserver", so the activity
 * gets both the index and the list it belongs to.
 */
package app.chat.detail;

import android.os.Bundle;
import android.view.View;

import org.linphone.LinphoneActivity;

class ViewContactClickListener implements View.OnClickListener {
    final CallHistoryDetailsFragment fragment;
    final LinphoneActivity activity;

    ViewContactClickListener(CallHistoryDetailsFragment callDetailsFrag, LinphoneActivity linphoneActivity) {
        fragment = callDetailsFrag;
        activity = linphoneActivity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("Contact Position", fragment.callHistoryEntry.sequence);
        bundle.putBoolean("viewserver", fragment.isServerContact);
        fragment.getActivity().onBackPressed();
        activity.displayContact(bundle);

    }
}
