/*
 * Shows a modal, non-cancelable upload dialog, clears the recording flag and starts
 * GreetingUploadTask with the typed name; the task closes the dialog when it finishes.
 */
package app.obderex;

import android.app.ProgressDialog;
import android.view.View;

import com.onecloud.onecloudmobile.R;

class SaveGreetingListener implements View.OnClickListener {
    final NewGreetingFragment fragment;

    SaveGreetingListener(NewGreetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.uploadDialog = new ProgressDialog(fragment.getActivity());
        fragment.uploadDialog.setMessage(fragment.getActivity().getString(R.string.uploading_greeting));
        fragment.uploadDialog.setIndeterminate(true);
        fragment.uploadDialog.setCancelable(false);
        fragment.uploadDialog.show();
        // This writes the static NewGreetingFragment.recording, which all instances share.
        fragment.recording = false;
        String greetingName = fragment.nameInput.getText().toString();
        new GreetingUploadTask(this, greetingName).execute();
    }
}
