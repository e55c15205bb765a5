package app.calls.history;

import android.os.Message;
import android.view.WindowManager;
import android.widget.SeekBar;

import app.tabs.TabsFragment;

import com.onecloud.onecloudmobile.R;

class SeekListener implements SeekBar.OnSeekBarChangeListener {

    final VoicemailFragment owner;

    SeekListener(VoicemailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; setProgress calls from the handler and elsewhere are
        // ignored here.
        if (fromUser) {
            if (owner.prepared) {
                // On the first drag, start followed by pause leaves the player paused with the
                // paused icon; playRequested keeps this to once.
                if (!owner.playRequested) {
                    VoicemailFragment.mediaPlayer.start();
                    VoicemailFragment.mediaPlayer.pause();
                    owner.playRequested = true;
                    owner.playButton.setImageResource(R.drawable.paused);
                }
                VoicemailFragment.mediaPlayer.seekTo(seekBar.getProgress());
                // The guard avoids dividing by zero, and the result inverts the handler's percent
                // * duration / 100.
                if (VoicemailFragment.playbackDuration != 0) {
                    VoicemailFragment.progressPercent = (progress * 100) / VoicemailFragment
                            .playbackDuration;
                }
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Paging is off during the drag so it does not swipe tabs; it is turned back on at
        // release.
        TabsFragment.viewPager.setPagingEnabled(false);
        if (owner.playRequested) {
            VoicemailFragment.mediaPlayer.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.stopRequested = false;
        TabsFragment.viewPager.setPagingEnabled(true);
        // playbackPaused is set before performClick, and stopRequested was just cleared, so
        // PlayPauseListener resumes from the sought spot without rewinding.
        if (owner.playRequested && owner.prepared && !owner.playbackPaused) {
            owner.activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            owner.playbackPaused = true;
            owner.playButton.performClick();
        } else if (owner.prepared) {
            // Sends the current position to the handler so the time label matches the new spot.
            float position = VoicemailFragment.mediaPlayer.getCurrentPosition();
            if (VoicemailFragment.playbackDuration != 0) {
                Message message = Message.obtain();
                message.what = (int) position;
                VoicemailFragment.progressHandler.sendMessage(message);
            }
        } else {
            // Until the player is prepared the drag is undone.
            seekBar.setProgress(0);
        }
    }
}
