/*
 * Handles the forward dialog's positive button. If a contact was selected, it starts a background
 * forward of the voicemail at the stored position to forwardTarget, resets the contact search and
 * closes the dialog. Otherwise it shows an error toast and leaves the dialog open.
 */
package app.greeting;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.calls.VoicemailHelper;
import app.calls.history.VoicemailFragment;

import com.onecloud.onecloudmobile.R;

class ForwardConfirmClickListener implements View.OnClickListener {
    final ForwardClickListener holder;
    final int position;
    final SectionedContactAdapter contactAdapter;
    final AlertDialog dialog;
    ForwardConfirmClickListener(ForwardClickListener holder, int position, SectionedContactAdapter adapter, AlertDialog dialog){
        this.holder = holder;
        this.position = position;
        this.contactAdapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // These flags live on the shared VoicemailAdapter and are reset each time the dialog
        // opens.
        if (holder.adapter.contactSelected) {
            if (VoicemailFragment.isShowingNew()) {
                new VoicemailHelper.ForwardVoicemailTask().execute(VoicemailFragment.newAdapter.getVisibleItems().get(position), holder.adapter.forwardTarget, VoicemailFragment.isShowingNew() ? "vmail/new" : "vmail/save");
            } else {
                new VoicemailHelper.ForwardVoicemailTask().execute(VoicemailFragment.savedAdapter.getVisibleItems().get(position), holder.adapter.forwardTarget, VoicemailFragment.isShowingNew() ? "vmail/new" : "vmail/save");
            }
            Toast.makeText(holder.activity, holder.activity.getString(R.string.forwarded_voicemail), Toast.LENGTH_SHORT).show();
            contactAdapter.getFilter().filter("");
            VoicemailFragment.updateVisibility();
            // Dismissed here because this listener replaced the button's auto-dismissing handler.
            dialog.dismiss();
        } else {
            Toast.makeText(holder.activity, holder.activity.getString(R.string.forward_voicemail_contact_error), Toast.LENGTH_SHORT).show();
        }
    }
}
