/*
 * Opens the details of the clicked voicemail. It puts the row position from the view's tag into a
 * Bundle under "pos" and passes it to the activity, whose cast to LinphoneActivity must succeed.
 */
package app.greeting;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.LogHelper;

import org.linphone.LinphoneActivity;

class InfoClickListener implements View.OnClickListener {
    final VoicemailAdapter adapter;
    final AppCompatActivity activity;

    InfoClickListener(VoicemailAdapter adapter, AppCompatActivity activity){
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LogHelper.debug("VoicemailAdapter", "Info clicked at pos: " + view.getTag());
        Bundle args = new Bundle();
        args.putInt("pos", (Integer) view.getTag());
        ((LinphoneActivity)activity).displayVoicemailDetails(args);
    }
}
