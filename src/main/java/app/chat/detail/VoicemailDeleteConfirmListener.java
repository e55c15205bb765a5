/*
 * Yes button of the delete confirmation. It removes the voicemail at the fragment's position from
 * the tab being shown, asks the server to delete it, and leaves the detail screen.
 */
package app.chat.detail;

import android.content.DialogInterface;
import android.widget.Toast;

import com.onecloud.onecloudmobile.R;

import app.calls.VoiceMail;
import app.calls.VoicemailHelper;
import app.calls.history.VoicemailFragment;

class VoicemailDeleteConfirmListener implements DialogInterface.OnClickListener {
	final DeleteClickListener owner;

	VoicemailDeleteConfirmListener(DeleteClickListener deleteClickListener) {
		owner = deleteClickListener;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		Toast confirmation = Toast.makeText(owner.fragment.getActivity(), R.string.deleted_voicemail, Toast.LENGTH_SHORT);
		confirmation.show();

		VoiceMail voicemail;

		// The tab being shown decides which adapter and backing list the position indexes.
		if (VoicemailFragment.isShowingNew()) {
			// The voicemail is read before removal, so it can still be removed from the backing
			// list and sent to the server.
			voicemail = VoicemailFragment.newAdapter.getItems().get(owner.fragment.position);
			VoicemailFragment.newAdapter.getItems().remove(owner.fragment.position);
			VoicemailFragment.newItems.remove(voicemail);
			VoicemailFragment.newAdapter.notifyDataSetChanged();
		} else {
			voicemail = VoicemailFragment.savedAdapter.getItems().get(owner.fragment.position);
			VoicemailFragment.savedAdapter.getItems().remove(owner.fragment.position);
			VoicemailFragment.savedItems.remove(voicemail);
			VoicemailFragment.savedAdapter.notifyDataSetChanged();
		}

		// isShowingNew is checked again to choose the path, so it must match the branch taken
		// above.
		new VoicemailHelper.VoicemailActionTask().execute(voicemail, "delete", VoicemailFragment.isShowingNew() ? "vmail/new" : "vmail/save");

		// Going back closes the detail screen of the voicemail just removed.
		owner.fragment.getActivity().onBackPressed();
	}
}
