/*
 * When the preview finishes on its own, puts the play icon back and clears playingPreview so the
 * next tap starts playback again.
 */
package app.obderex;

import android.media.MediaPlayer;

import com.onecloud.onecloudmobile.R;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final NewGreetingFragment fragment;

    PlaybackCompletionListener(NewGreetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        fragment.recordIcon.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        fragment.playingPreview = false;
    }
}
