/*
 * Runs when the shared player finishes preparing. It swaps the loading bar for the play controls,
 * stores the clip duration in the shared static field and as the seek bar maximum, and sets
 * playerPrepared. If play was tapped earlier, so started is set, playback begins at once.
 */
package app.greeting;

import android.media.MediaPlayer;
import android.view.View;

import com.onecloud.onecloudmobile.R;

class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    final GreetingsAdapter owner;

    PlaybackPreparedListener(GreetingsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        owner.progressBar.setVisibility(View.GONE);
        owner.playLayout.setVisibility(View.VISIBLE);
        GreetingsAdapter.duration = GreetingsAdapter.player.getDuration();
        GreetingsAdapter.seekBar.setMax(GreetingsAdapter.duration);
        owner.playerPrepared = true;
        if (owner.started) {
            owner.playButton.setImageResource(R.drawable.paused);
            GreetingsAdapter.player.start();
        }
    }
}
