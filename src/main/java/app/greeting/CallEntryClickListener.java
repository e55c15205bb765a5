/*
 * Starts a call for a clicked voicemail row by reading the number and name at the row's index in
 * the adapter's visibleItems and passing them to the host activity's call method.
 */
package app.greeting;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import org.linphone.LinphoneActivity;

class CallEntryClickListener implements  View.OnClickListener {
    final AppCompatActivity activity;
    final VoicemailAdapter adapter;
    CallEntryClickListener(VoicemailAdapter voicemailAdapter, AppCompatActivity activity) {
        this.adapter = voicemailAdapter;
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // The view's tag must hold an Integer index into visibleItems. A null tag fails when it is
        // unboxed, and the activity must be a LinphoneActivity for the cast below.
        String number = adapter.visibleItems.get((int) v.getTag()).number;
        String name = adapter.visibleItems.get((int) v.getTag()).name;
        ((LinphoneActivity) activity).call(number, name);
    }
}
