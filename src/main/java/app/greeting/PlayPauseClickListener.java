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
        // Running playback is paused and marked completed, so completed here means stopped by the
        // user.
        if (!owner.completed && owner.prepared && owner.paused && !owner.selected) {
            owner.playButton.setImageResource(R.drawable.play);
            owner.completed = true;
            LinphoneService.syncedInstance().greetingActive = false;
            GreetingsAdapter.player.pause();
        }
        else {
            // A play tap after a finish or during an active run restarts from the beginning.
            if ((owner.prepared && owner.paused && !owner.completed) || owner.selected) {
                GreetingsAdapter.player.seekTo(0);
                GreetingsAdapter.seekBar.setProgress(0);
                GreetingsAdapter.position = 0;
            }

            // paused is set in onPrepared, so playback starts only after the player is prepared.
            if (owner.paused) {
                owner.playButton.setImageResource(R.drawable.paused);
                GreetingsAdapter.player.start();
                LinphoneService.syncedInstance().greetingActive = true;
                owner.startPlaybackThread();
            }
            owner.completed = false;
            owner.selected = false;
            owner.prepared = true;
        }
    }
}
