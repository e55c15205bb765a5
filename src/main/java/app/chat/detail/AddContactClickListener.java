package app.chat.detail;

import android.os.Bundle;
import android.view.View;

/**
 * Attached to the add-contact row of an entry not linked to a contact. A click goes back from the
 * details screen.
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
        fragment.f().onBackPressed();
    }
}
