/*
 * Resets the voicemail screen when playback ends: it shows the error state if the player never
 * prepared, restores the play icon, stops the progress thread, lets the screen sleep again, shows
 * the total time, undoes speaker mode once, and returns audio to normal when no call is active.
 */
package app.calls.history;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.onecloud.onecloudmobile.R;

import org.linphone.CoreManager;

import app.shared.AppState;

class VoicemailCompletionListener implements MediaPlayer.OnCompletionListener {

    final VoicemailFragment fragment;

    VoicemailCompletionListener(VoicemailFragment voicemailFragment) {
        fragment = voicemailFragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared is set by VoicemailPreparedListener, so completing without it means the
        // recording never loaded.
        if (!fragment.prepared) {
            Log.e("VoicemailFragment", "MP Failed to load from URL! Displaying error message.");
            fragment.seekProgressBar.setVisibility(View.VISIBLE);
            fragment.seekBarLayout.setVisibility(View.GONE);
        }

        fragment.playButton.setImageResource(R.drawable.ic_play_arrow_black_18dp);
        // stopRequested ends the progress loop's condition, and the interrupt wakes that thread
        // from its sleep.
        fragment.stopRequested = true;
        if (fragment.updateThread != null) {
            fragment.updateThread.interrupt();
            fragment.updateThread = null;
        }
        fragment.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            VoicemailFragment.currentTimeView.setText(fragment.totalTimeText);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With speakerOn set, the speaker button is clicked once more. The flag is then cleared so
        // this happens only once per playback.
        if (AppState.speakerOn) {
            fragment.speakerButton.performClick();
        }
        AppState.speakerOn = false;

        AudioManager audioManager = (AudioManager) fragment.getContext().getSystemService(Context.AUDIO_SERVICE);

        // While any call exists, the audio mode and speaker state are left as the call has them.
        if (CoreManager.getCore().getCallsNb() == 0) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        }
    }
}
