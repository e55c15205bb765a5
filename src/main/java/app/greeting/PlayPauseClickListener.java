/*
 * Toggles greeting playback on the adapter's shared static player. A tap during running playback
 * pauses it, and any other tap starts or resumes it. Playback rewinds to zero first only when
 * stopped is set, since every other rewind case is caught by the pause branch. The started,
 * stopped and pausedByUser flags are shared with the prepare, seek and completion listeners, and
 * the playing state is mirrored into the service's greetingActive flag.
 */
package app.greeting;

import android.view.View;

import com.onecloud.onecloudmobile.R;

import org.linphone.LinphoneService;

class PlayPauseClickListener implements View.OnClickListener {
    final GreetingsAdapter owner;

    PlayPauseClickListener(GreetingsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Running playback is paused and marked pausedByUser, as stopped by the user.
        if (!owner.pausedByUser && owner.started && owner.playerPrepared && !owner.stopped) {
            owner.playButton.setImageResource(R.drawable.play);
            owner.pausedByUser = true;
            LinphoneService.syncedInstance().greetingActive = false;
            GreetingsAdapter.player.pause();
        }
        else {
            if ((owner.started && owner.playerPrepared && !owner.pausedByUser) || owner.stopped) {
                GreetingsAdapter.player.seekTo(0);
                GreetingsAdapter.seekBar.setProgress(0);
                GreetingsAdapter.progressPercent = 0;
            }

            // playerPrepared is set in onPrepared, so playback starts only after the player is prepared.
            if (owner.playerPrepared) {
                owner.playButton.setImageResource(R.drawable.paused);
                GreetingsAdapter.player.start();
                LinphoneService.syncedInstance().greetingActive = true;
                owner.startPlaybackThread();
            }
            // If the player was not yet prepared, setting started here lets onPrepared begin
            // playback once it is ready.
            owner.pausedByUser = false;
            owner.stopped = false;
            owner.started = true;
        }
    }
}
