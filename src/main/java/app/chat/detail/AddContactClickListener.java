package app.chat.detail;

import android.os.Bundle;
import android.view.View;

import com.onecloud.onecloudmobile.R;

import org.linphone.LinphoneActivity;

/**
 * Attached to the add-contact row of an entry not linked to a contact. A click goes back from the
 * details screen and opens the add-contact screen with the entry's number.
 */
class AddContactClickListener implements View.OnClickListener {
    final CallHistoryDetailsFragment fragment;

    AddContactClickListener(CallHistoryDetailsFragment callDetailsFrag) {
        fragment = callDetailsFrag;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("Contact Position", fragment.callHistoryEntry.sequence);
        bundle.putString("number", fragment.callHistoryEntry.number);
        LinphoneActivity activity = (LinphoneActivity) fragment.getActivity();
        fragment.getActivity().onBackPressed();
        // The add-contact screen reads the number from these arguments (position -1 is a new
        // contact).
        AddEditContactFragment addContact = new AddEditContactFragment();
        addContact.setArguments(bundle);
        activity.resetToolbar();
        activity.hideFab();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.containerView, addContact).addToBackStack(null).commit();
    }
}
