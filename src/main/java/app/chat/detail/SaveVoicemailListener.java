/*
 * Moves the shown voicemail from the new list to the saved list, tells the server, shows a toast
 * and goes back. It always reads the new adapter at fragment.position.
 */
package app.chat.detail;

import android.view.View;
import android.widget.Toast;

import com.onecloud.onecloudmobile.R;

import java.util.Collections;

import app.calls.VoicemailHelper;
import app.calls.history.VoicemailFragment;

// OnClickListener for saving a voicemail
class SaveVoicemailListener implements View.OnClickListener {
	final VoicemailDetailsFragment fragment;

	SaveVoicemailListener(VoicemailDetailsFragment voicemailDetailsFragment) {
		fragment = voicemailDetailsFragment;
	}

	@Override
	public void onClick(View view) {
		// Persist the change with server.
		new VoicemailHelper.VoicemailActionTask().execute(VoicemailFragment.newAdapter.getItems().get(fragment.position), "update", VoicemailFragment.isShowingNew() ? "vmail/new" : "vmail/save");

		// Transfer voicemail to saved list
		VoicemailFragment.savedItems.add(VoicemailFragment.newAdapter.getItems().get(fragment.position));
		// The item is added to savedItems on the line above, before it is removed here. Removing
		// first would shift the index to another item.
		VoicemailFragment.newItems.remove(VoicemailFragment.newAdapter.getItems().remove(fragment.position));

		// Sort lists
		Collections.sort(VoicemailFragment.newItems);
		// Both lists are sorted again, so the moved item lands in its sorted place.
		Collections.sort(VoicemailFragment.savedItems);

		// Update adapters
		VoicemailFragment.savedAdapter.notifyDataSetChanged();
		// Both adapters are notified, since each list changed.
		VoicemailFragment.newAdapter.notifyDataSetChanged();

		Toast saved = Toast.makeText(fragment.getActivity(), R.string.saved_voicemail, Toast.LENGTH_SHORT);
		saved.show();

		// Leaves the detail screen, whose voicemail is no longer in the new list.
		fragment.getActivity().onBackPressed();
	}
}
