package app.calls.history;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {

    // msg.what carries the playback position in milliseconds; shown as m:ss
    @Override
    public void handleMessage(Message msg) {
        String secondsText;
        // Seconds under 10 get a leading zero, so 65000 ms shows as 1:05.
        if (msg.what / 1000 % 60 >= 10) {
            secondsText = Integer.toString(msg.what / 1000 % 60);
        } else {
            secondsText = "0" + Integer.toString(msg.what / 1000 % 60);
        }
        int minutes = msg.what / 60000;
        VoicemailFragment.currentTimeView.setText(minutes + ":" + secondsText);
        ++VoicemailFragment.progressPercent;
        // Integer math that inverts SeekListener's progress * 100 / playbackDuration, which keeps
        // ticks in step after a seek.
        VoicemailFragment.seekBar.setProgress((VoicemailFragment.progressPercent
                *
        VoicemailFragment.playbackDuration)
                / 100);
    }
}
