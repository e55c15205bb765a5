package app.chat.detail;

import android.view.View;

import com.onecloud.onecloudmobile.R;

// OnClickListener for deleting a voicemail at voicemail detail
class DeleteClickListener implements View.OnClickListener {
	final VoicemailDetailsFragment fragment;

	DeleteClickListener(VoicemailDetailsFragment voicemailDetailsFragment) {
		fragment = voicemailDetailsFragment;
	}

	/**
	 * Only asks for confirmation here. Removal and the server call happen in
	 * DeleteConfirmListener2 when Yes is tapped.
	 */
	@Override
	public void onClick(View view) {
		androidx.appcompat.app.l.a_2 builder = new androidx.appcompat.app.l.a_2(fragment.getActivity());
		builder.b(R.string.delete_voicemail_title);
		builder.a(R.string.delete_voicemail_message);
		builder.c(R.string.yes, new DeleteConfirmListener2(this));
		builder.a(R.string.cancel, new DeleteCancelListener(this));

		androidx.appcompat.app.l alertDialog = builder.a();
		alertDialog.show();
	}
}
