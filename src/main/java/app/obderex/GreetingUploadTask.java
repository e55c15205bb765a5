/*
 * Uploads the recorded greeting under the typed name on a background thread. Back on the UI
 * thread, it closes the upload dialog, shows a confirmation toast and leaves the screen through
 * onBackPressed.
 */
package app.obderex;

import android.os.AsyncTask;
import android.widget.Toast;

import app.api.ApiManager;

import com.onecloud.onecloudmobile.R;

class GreetingUploadTask extends AsyncTask<Void, Void, Void> {
    final SaveGreetingListener listener;
    final String greetingName;

    GreetingUploadTask(SaveGreetingListener listener, String greetingName) {
        this.listener = listener;
        this.greetingName = greetingName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ApiManager.uploadAudio(greetingName, "upload", "", true, listener.fragment.getContext());
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // SaveGreetingListener opened this dialog before the task started.
        listener.fragment.uploadDialog.dismiss();
        Toast.makeText(listener.fragment.getActivity(), listener.fragment.getActivity().getString(R.string.uploaded_greeting), Toast.LENGTH_SHORT).show();
        listener.fragment.getActivity().onBackPressed();
    }
}
