/*
 * Click handler that replaces the forward dialog's positive button. It forwards the voicemail only
 * once a contact row has been picked. Otherwise it keeps the dialog open and shows an error.
 */
package app.chat.detail;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.onecloud.onecloudmobile.R;

import app.calls.VoicemailHelper;
import app.calls.history.VoicemailFragment;
import app.greeting.SectionedContactAdapter;

class ForwardConfirmListener implements View.OnClickListener {
	final ForwardVoicemailClickListener owner;
	final SectionedContactAdapter adapter;
	final AlertDialog dialog;

	ForwardConfirmListener(ForwardVoicemailClickListener forwardVoicemailClickListener, SectionedContactAdapter contactAdapter, AlertDialog dialog) {
		owner = forwardVoicemailClickListener;
		adapter = contactAdapter;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Only a row tap sets this flag, so typed search text alone never forwards.
		if (owner.fragment.contactSelected) {
			// The shown tab picks the list. position indexes that adapter's items, and the path
			// argument repeats the same check.
			if (VoicemailFragment.isShowingNew()) {
				new VoicemailHelper.ForwardVoicemailTask().execute(VoicemailFragment.newAdapter.getItems().get(owner.fragment.position), owner.fragment.forwardTarget, VoicemailFragment.isShowingNew() ? "vmail/new" : "vmail/save");
			} else {
				new VoicemailHelper.ForwardVoicemailTask().execute(VoicemailFragment.savedAdapter.getItems().get(owner.fragment.position), owner.fragment.forwardTarget, VoicemailFragment.isShowingNew() ? "vmail/new" : "vmail/save");
			}

			Toast.makeText(owner.fragment.activity, owner.fragment.activity.getString(R.string.forwarded_voicemail), Toast.LENGTH_SHORT).show();
			// The filter is cleared and the dialog closed by hand, because replacing the button's
			// listener removed AlertDialog's automatic dismiss.
			adapter.getFilter().filter("");
			VoicemailFragment.updateVisibility();
			dialog.dismiss();
		} else {
			// No dismiss on this branch, so the user can still pick a contact.
			Toast.makeText(owner.fragment.activity, owner.fragment.activity.getString(R.string.forward_voicemail_contact_error), Toast.LENGTH_SHORT).show();
		}
	}
}
