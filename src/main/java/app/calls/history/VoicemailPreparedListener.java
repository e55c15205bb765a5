/*
 * Runs once the voicemail player has loaded: it swaps the spinner for the seek bar, sizes the bar
 * to the track length in milliseconds, switches audio to communication mode, and starts playback
 * only if playRequested was already set.
 */
package app.calls.history;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.onecloud.onecloudmobile.R;

class VoicemailPreparedListener implements MediaPlayer.OnPreparedListener {

    final VoicemailFragment fragment;

    VoicemailPreparedListener(VoicemailFragment voicemailFragment) {
        fragment = voicemailFragment;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        fragment.seekProgressBar.setVisibility(View.GONE);
        fragment.seekBarLayout.setVisibility(View.VISIBLE);
        fragment.seekBarErrorLayout.setVisibility(View.GONE);

        // Set up media player to update progress bar
        VoicemailFragment.playbackDuration = VoicemailFragment.mediaPlayer.getDuration();

        // set up seek bar
        VoicemailFragment.seekBar.setMax(VoicemailFragment.playbackDuration);

        AudioManager audioManager = (AudioManager) fragment.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        VoicemailFragment.currentTimeView.setText("0:00");
        // Set before playback may start, so VoicemailCompletionListener sees a player that did
        // load.
        fragment.prepared = true;

        // start play back if needed..
        if (fragment.playRequested) {
            fragment.playButton.setImageResource(R.drawable.ic_pause_black_18dp);
            VoicemailFragment.mediaPlayer.start();
        }
    }
}
