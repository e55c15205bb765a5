package app.greeting;

import android.widget.SeekBar;

import com.onecloud.onecloudmobile.R;

import org.linphone.LinphoneService;

/**
 * Lets a user drag reposition the greeting player.
 */
class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final GreetingsAdapter owner;

    PlaybackSeekListener(GreetingsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags act, and only while playerPrepared is set. A player never started is started and
        // paused once, then marked started.
        if(fromUser && owner.playerPrepared) {
            if(!owner.started) {
                GreetingsAdapter.player.start();
                GreetingsAdapter.player.pause();
                owner.started = true;
                owner.playButton.setImageResource(R.drawable.paused);
            }
            GreetingsAdapter.player.seekTo(seekBar.getProgress());
            // Guards the division when duration is still unknown.
            if(GreetingsAdapter.duration != 0) {
                // Keeps progressPercent as a percent of duration so progress ticks resume from here. 3000
                // of 12000 ms gives 25.
                GreetingsAdapter.progressPercent = progress * 100 / GreetingsAdapter.duration;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (owner.started) {
            GreetingsAdapter.player.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Playback resumes after a drag only if started, playerPrepared and not pausedByUser. The bar resets
        // to 0 unless started, playerPrepared and pausedByUser all hold.
        if (owner.started && owner.playerPrepared && !owner.pausedByUser) {
            LinphoneService.syncedInstance().greetingActive = true;
            GreetingsAdapter.player.start();
        } else {
            if (!owner.started || !owner.playerPrepared || !owner.pausedByUser) {
                seekBar.setProgress(0);
            }
        }
    }
}
