/*
 * Opens contact details for the fragment's contactIndex. It passes the index under "Contact
 * Position", the same key AddEditContactFragment reads as an index into
 * ServerContact.serverContacts.
 */
package app.chat.detail;

import android.os.Bundle;
import android.view.View;

import org.linphone.LinphoneActivity;

// OnClickListener for opening a contact
class OpenContactClickListener implements View.OnClickListener {
	final VoicemailDetailsFragment fragment;

	OpenContactClickListener(VoicemailDetailsFragment voicemailDetailsFragment) {
		fragment = voicemailDetailsFragment;
	}

	@Override
	public void onClick(View view) {
		Bundle arguments = new Bundle();
		arguments.putInt("Contact Position", fragment.contactIndex);
		((LinphoneActivity) fragment.getActivity()).openContactDetails(arguments);
	}
}
