package app.chat.detail;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.onecloud.onecloudmobile.R;

// OnClickListener for deleting a voicemail at voicemail detail
class DeleteClickListener implements View.OnClickListener {
	final VoicemailDetailsFragment fragment;

	DeleteClickListener(VoicemailDetailsFragment voicemailDetailsFragment) {
		fragment = voicemailDetailsFragment;
	}

	/**
	 * Only asks for confirmation here. Removal and the server call happen in
	 * VoicemailDeleteConfirmListener when Yes is tapped.
	 */
	@Override
	public void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		builder.setTitle(R.string.delete_voicemail_title);
		builder.setMessage(R.string.delete_voicemail_message);
		builder.setPositiveButton(R.string.yes, new VoicemailDeleteConfirmListener(this));
		builder.setNegativeButton(R.string.cancel, new DeleteCancelListener(this));

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
