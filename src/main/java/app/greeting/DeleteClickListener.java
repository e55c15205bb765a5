/*
 * Opens a confirmation dialog when a voicemail row's delete button is clicked. The row position
 * comes from the view tag that VoicemailAdapter.getView sets, and it is handed to
 * DeleteConfirmClickListener, which does the removal.
 */
package app.greeting;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.onecloud.onecloudmobile.R;

class DeleteClickListener implements View.OnClickListener {
    final VoicemailAdapter adapter;
    final AppCompatActivity activity;
    DeleteClickListener(VoicemailAdapter adapter, AppCompatActivity activity){
        this.adapter = adapter;
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // The tag holds a boxed Integer; unboxing throws if a view without a position tag uses
        // this listener.
        final int position = (int) view.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete_voicemail_title);
        builder.setMessage(R.string.delete_voicemail_message);

        // Add the buttons
        builder.setPositiveButton(R.string.yes, new DeleteConfirmClickListener(this, position));
        builder.setNegativeButton(R.string.cancel, new DeleteCancelClickListener(this));

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
