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
    public void onClick(View p_View) {
        // Pauses only when errorOccurred and stopRequested are clear and both seekTracking and
        // completionPending are set; errorOccurred then marks the paused state.
        if (!owner.errorOccurred && owner.seekTracking && owner.completionPending &&
                !owner.stopRequested) {
            owner.playButton.setImageResource(R.drawable.ic_play_arrow_black_18dp);
            owner.errorOccurred = true;
            owner.activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            AppState.isPlaying = false;
            VoicemailFragment.mediaPlayer.pause();
        } else {
            // Playback rewinds to 0:00 after a stop request, while resuming after a pause keeps
            // its position.
            if ((owner.seekTracking && owner.completionPending && !owner.errorOccurred) ||
                    owner.stopRequested) {
                VoicemailFragment.mediaPlayer.seekTo(0);
                VoicemailFragment.seekBar.setProgress(0);
                VoicemailFragment.playbackPosition = 0;
                VoicemailFragment.currentTimeView.setText("0:00");
            }
            if (owner.completionPending) {

                owner.playButton.setImageResource(
                        R.drawable.ic_pause_black_18dp);
                VoicemailFragment.mediaPlayer.setAudioStreamType(AudioManager
                        .STREAM_MUSIC);
                VoicemailFragment.mediaPlayer.start();
                owner.activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                AppState.isPlaying = true;
                // Progress updates start only when playback actually starts.
                owner.startUpdateThread();
            }
            // These are cleared on every click that does not pause, whether or not playback
            // started.
            owner.errorOccurred = false;
            owner.stopRequested = false;
            owner.seekTracking = true;
        }
    }
}
