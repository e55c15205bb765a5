package app.greeting;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import app.calls.VoicemailHelper;
import app.calls.history.VoicemailFragment;

import com.onecloud.onecloudmobile.R;

import java.util.Collections;

class VoicemailSaveListener implements  View.OnClickListener {
    final AppCompatActivity activity;
    final VoicemailAdapter adapter;
    VoicemailSaveListener(VoicemailAdapter voicemailAdapter, AppCompatActivity activity) {
        this.adapter = voicemailAdapter;
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {

        Integer position;

        // Position of the item in the visible list
        position = (Integer) v.getTag();

        // Starts the update for the item and passes the folder of the list being shown.
        new VoicemailHelper.VoicemailActionTask().execute(VoicemailFragment.newAdapter.getVisibleItems().get(position), "update", VoicemailFragment.isShowingNew() ? "vmail/new" : "vmail/save");

        // The item is added to the saved list before it is removed, because both steps fetch it by
        // the same position.
        VoicemailFragment.savedItems.add(VoicemailFragment.newAdapter.getVisibleItems().get(position));
        // The int cast picks remove(int index). An Integer would call remove(Object) instead. A
        // filtered visible list is a copy, so the item also leaves the full new list.
        VoicemailFragment.newItems.remove(VoicemailFragment.newAdapter.getVisibleItems().remove(((int)position)));
        Collections.sort(VoicemailFragment.newItems);
        Collections.sort(VoicemailFragment.savedItems);
        VoicemailFragment.savedAdapter.notifyDataSetChanged();
        VoicemailFragment.newAdapter.notifyDataSetChanged();
        // Shown at once, without waiting for the task's result.
        Toast.makeText(activity, R.string.saved_voicemail, Toast.LENGTH_SHORT).show();
    }
}
