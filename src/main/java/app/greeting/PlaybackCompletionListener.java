package app.greeting;

import android.media.MediaPlayer;

import com.onecloud.onecloudmobile.R;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final GreetingsAdapter owner;

    PlaybackCompletionListener(GreetingsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.playButton.setImageResource(R.drawable.play);
        // stopped ends the progress loop and makes the next play tap restart from the beginning.
        owner.stopped = true;

        if (owner.playbackThread != null) {
            // The interrupt wakes the progress thread from its sleep so it stops promptly.
            owner.playbackThread.interrupt();
            owner.playbackThread = null;
        }
    }
}
