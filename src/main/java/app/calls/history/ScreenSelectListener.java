/*
 * Switches the voicemail list between new and saved messages when the spinner selection changes.
 * The static showingNew flag stays in step with the attached adapter and the empty-list message.
 */
package app.calls.history;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.onecloud.onecloudmobile.R;

class ScreenSelectListener implements AdapterView.OnItemSelectedListener {

    final VoicemailFragment owner;

    ScreenSelectListener(VoicemailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only positions 0 and 1 are handled; any other position changes nothing.
        switch (position) {
            case 0:
                // The showingNew guard makes reselecting the screen already shown a no-op, so
                // playback is not interrupted and the adapter is not reattached.
                if (!VoicemailFragment.showingNew) {
                    owner.screenName = "New";
                    Log.i("VoicemailFragment", "Setting screen name: " + owner.screenName
                            + " Contacts");
                    VoicemailFragment.showingNew = true;
                    VoicemailFragment.dataListView.setAdapter(VoicemailFragment.newAdapter);
                    owner.emptyTextView.setText(R.string.no_voicemail_new_message);
                    // Runs after the adapter swap and before updateVisibility, so visibility is
                    // computed for the newly attached list.
                    owner.stopPlaybackAndCollapse();
                    VoicemailFragment.updateVisibility();
                }
                break;
            case 1:
                if (VoicemailFragment.showingNew) {
                    owner.screenName = "Saved";
                    Log.i("VoicemailFragment", "Setting screen name: " + owner.screenName
                            + " Contacts");
                    VoicemailFragment.showingNew = false;
                    VoicemailFragment.dataListView.setAdapter(VoicemailFragment.savedAdapter);
                    owner.emptyTextView.setText(R.string.no_voicemail_saved_message);
                    owner.stopPlaybackAndCollapse();
                    VoicemailFragment.updateVisibility();
                }
                break;
        }
    }

    /**
     * Leaves the current screen and adapter as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
