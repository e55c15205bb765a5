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
            if (owner.completionPending) {
                // On the first drag, start followed by pause leaves the player paused with the
                // paused icon; seekTracking keeps this to once.
                if (!owner.seekTracking) {
                    VoicemailFragment.mediaPlayer.start();
                    VoicemailFragment.mediaPlayer.pause();
                    owner.seekTracking = true;
                    owner.playButton.setImageResource(R.drawable.paused);
                }
                VoicemailFragment.mediaPlayer.seekTo(seekBar.getProgress());
                // The guard avoids dividing by zero, and the result inverts the handler's position
                // * offset / 100.
                if (VoicemailFragment.playbackOffset != 0) {
                    VoicemailFragment.playbackPosition = (progress * 100) / VoicemailFragment
                            .playbackOffset;
                }
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Paging is off during the drag so it does not swipe tabs; it is turned back on at
        // release.
        TabsFragment.viewPager.setPagingEnabled(false);
        if (owner.seekTracking) {
            VoicemailFragment.mediaPlayer.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.stopRequested = false;
        TabsFragment.viewPager.setPagingEnabled(true);
        // errorOccurred is set before performClick, and stopRequested was just cleared, so
        // PlayPauseListener resumes from the sought spot without rewinding.
        if (owner.seekTracking && owner.completionPending && !owner.errorOccurred) {
            owner.activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            owner.errorOccurred = true;
            owner.playButton.performClick();
        } else if (owner.completionPending) {
            // Sends the current position to the handler so the time label matches the new spot.
            float position = VoicemailFragment.mediaPlayer.getCurrentPosition();
            if (VoicemailFragment.playbackOffset != 0) {
                Message message = Message.obtain();
                message.what = (int) position;
                VoicemailFragment.progressHandler.sendMessage(message);
            }
        } else {
            // Without completionPending the drag is undone.
            seekBar.setProgress(0);
        }
    }
}
