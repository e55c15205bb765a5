/*
 * Toggles voicemail playback from the play button, reading and writing the owning fragment's
 * playRequested, prepared, playbackPaused and stopRequested flags, which SeekListener also
 * changes. A pause swaps the icon, clears keep-screen-on and pauses the shared static media
 * player. A resume may first rewind, then starts the player and the owner's update thread only
 * when prepared. AppState.isPlaying mirrors the result for other code.
 */
package app.calls.history;

import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;

import app.shared.AppState;

import com.onecloud.onecloudmobile.R;

class PlayPauseListener implements View.OnClickListener {

    final VoicemailFragment owner;

    PlayPauseListener(VoicemailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Pauses only when playbackPaused and stopRequested are clear and both playRequested and
        // prepared are set; playbackPaused then marks the paused state.
        if (!owner.playbackPaused && owner.playRequested && owner.prepared &&
                !owner.stopRequested) {
            owner.playButton.setImageResource(R.drawable.ic_play_arrow_black_18dp);
            owner.playbackPaused = true;
            owner.activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            AppState.isPlaying = false;
            VoicemailFragment.mediaPlayer.pause();
        } else {
            // Rewinds the player, seek bar, percent counter and time label to 0:00 once a stop was
            // requested, so playback restarts from the beginning; a plain resume after a pause
            // skips this and continues where it stopped.
            if ((owner.playRequested && owner.prepared && !owner.playbackPaused) ||
                    owner.stopRequested) {
                VoicemailFragment.mediaPlayer.seekTo(0);
                VoicemailFragment.seekBar.setProgress(0);
                VoicemailFragment.progressPercent = 0;
                VoicemailFragment.currentTimeView.setText("0:00");
            }
            // When the player is not yet prepared nothing starts; only the flags below change,
            // recording that playback was asked for.
            if (owner.prepared) {

                owner.playButton.setImageResource(
                        R.drawable.ic_pause_black_18dp);
                VoicemailFragment.mediaPlayer.setAudioStreamType(AudioManager
                        .STREAM_MUSIC);
                VoicemailFragment.mediaPlayer.start();
                owner.activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                AppState.isPlaying = true;
                owner.startUpdateThread();
            }
            // playRequested stays true from here on, which SeekListener checks before its one-time
            // start-and-pause.
            owner.playbackPaused = false;
            owner.stopRequested = false;
            owner.playRequested = true;
        }
    }
}
