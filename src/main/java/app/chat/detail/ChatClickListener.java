/*
 * Opens a chat with the entry's number through the hosting LinphoneActivity when the chat row of
 * the call details screen is clicked.
 */
package app.chat.detail;

import android.view.View;

import org.linphone.LinphoneActivity;

class ChatClickListener implements View.OnClickListener {
    final CallHistoryDetailsFragment fragment;

    ChatClickListener(CallHistoryDetailsFragment callDetailsFrag) {
        fragment = callDetailsFrag;
    }

    @Override
    public void onClick(View v) {
        ((LinphoneActivity) fragment.getActivity()).openChat
                (fragment.callHistoryEntry.number);
    }
}
