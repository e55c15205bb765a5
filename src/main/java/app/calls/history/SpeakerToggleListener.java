/*
 * Toggles the speakerphone from the speaker icon during voicemail playback. Each click flips the
 * shared AppState.speakerOn flag, the AudioManager speakerphone route and the icon together.
 */
package app.calls.history;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.shared.AppState;

import com.onecloud.onecloudmobile.R;

class SpeakerToggleListener implements View.OnClickListener {

    final VoicemailFragment owner;

    SpeakerToggleListener(VoicemailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // AppState.speakerOn holds the speaker state; each click flips it and the audio route
        // together.
        if (AppState.speakerOn) {
            AppState.speakerOn = false;
            // The AudioManager is fetched from the owner's context on each click, so the fragment
            // must still be attached; getContext() returns null otherwise.
            AudioManager audioManager =
                    (AudioManager) owner.getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);
            Log.d("VoicemailFragment", "volume_down");
            // The cast requires the clicked view to be an ImageView. Both states apply the same
            // material_fade tint, so only the icon image shows which state is active.
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(R.drawable.ic_volume_down_black_24dp);
            imageView.setColorFilter(ContextCompat.getColor(owner.getContext(),
                    R.color.material_fade),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else {
            AppState.speakerOn = true;
            AudioManager audioManager =
                    (AudioManager) owner.getContext().getSystemService(Context.AUDIO_SERVICE);
            // Only switching the speaker on sets MODE_IN_CALL; switching it off turns the
            // speakerphone off but leaves the audio mode as it was.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(true);
            Log.d("VoicemailFragment", "volume_up");
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(R.drawable.ic_volume_up_black_24dp);
            imageView.setColorFilter(ContextCompat.getColor(owner.getContext(),
                    R.color.material_fade),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
    }
}
