/*
 * Carries out a confirmed deletion. It removes the voicemail from the list of the tab being shown
 * and refreshes that list. It then starts a background delete request and shows a toast.
 */
package app.greeting;

import android.content.DialogInterface;
import android.widget.Toast;

import app.calls.VoiceMail;
import app.calls.VoicemailHelper;
import app.calls.history.VoicemailFragment;

import com.onecloud.onecloudmobile.R;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    final DeleteClickListener holder;
    final int position;

    DeleteConfirmClickListener(DeleteClickListener holder, int position){
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        VoiceMail voicemail;
        // The position indexes the visible, possibly filtered list of the tab shown, so the same
        // tab test must pick the adapter here.
        if (VoicemailFragment.isShowingNew()) {
            voicemail = VoicemailFragment.newAdapter.getVisibleItems().get(position);
            VoicemailFragment.newAdapter.getVisibleItems().remove(position);
            // Removed by object, since an index into the visible list need not match the entry's
            // place in newItems.
            VoicemailFragment.newItems.remove(voicemail);
            VoicemailFragment.newAdapter.notifyDataSetChanged();
        } else {
            voicemail = VoicemailFragment.savedAdapter.getVisibleItems().get(position);
            VoicemailFragment.savedAdapter.getVisibleItems().remove(position);
            VoicemailFragment.savedItems.remove(voicemail);
            VoicemailFragment.savedAdapter.notifyDataSetChanged();
        }
        // The voicemail was captured before removal, so the request still has it; the folder
        // string follows the tab shown.
        new VoicemailHelper.VoicemailActionTask().execute(voicemail, "delete", VoicemailFragment.isShowingNew() ? "vmail/new" : "vmail/save");
        Toast.makeText(holder.activity, holder.activity.getString(R.string.deleted_voicemail), Toast.LENGTH_SHORT).show();
        VoicemailFragment.updateVisibility();
    }
}
