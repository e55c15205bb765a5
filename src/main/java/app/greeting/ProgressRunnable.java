package app.greeting;

import android.os.Message;

import org.linphone.LinphoneService;

import app.helpers.LogHelper;

/**
 * Polls the player on a background thread and posts positions to the handler. The loop ends when
 * playing is cleared or stopped is set.
 */
class ProgressRunnable implements Runnable {
    final GreetingsAdapter owner;

    ProgressRunnable(GreetingsAdapter owner) {
        this.owner = owner;
    }

    private void sendProgress(float currentPosition) {
        Message msg = Message.obtain();
        // The float position is truncated to whole milliseconds to fit Message.what.
        msg.what = (int) currentPosition;
        GreetingsAdapter.handler.sendMessage(msg);
    }

    @Override
    public void run() {
        owner.playing = true;
        while (owner.playing && !owner.stopped) {
            try {
                float currentPosition = 0;
                // The position stays 0 while the player exists but is not playing.
                if (GreetingsAdapter.player != null && GreetingsAdapter.player.isPlaying()) {
                    currentPosition = GreetingsAdapter.player.getCurrentPosition();
                }
                else if (GreetingsAdapter.player == null) {
                    LinphoneService.syncedInstance().greetingActive = false;
                    owner.playbackThread.interrupt();
                }
                // Posts only once the current percent of duration has reached progressPercent, so ticks
                // never run ahead of playback. At 6000 of 12000 ms the percent is 50.
                if (GreetingsAdapter.duration != 0 && ((100.0f * (currentPosition)) / GreetingsAdapter.duration) >= GreetingsAdapter.progressPercent) {
                    sendProgress(currentPosition);
                }
                if (GreetingsAdapter.duration != 0) {
                    // Sleeps one percent of the duration, for example 120 ms for a 12000 ms clip.
                    // It sleeps 100 ms while the duration is unknown.
                    Thread.sleep(GreetingsAdapter.duration / 100);
                } else {
                    Thread.sleep(100);
                }
            } catch (InterruptedException ie) {
                owner.playing = false;
                LinphoneService.syncedInstance().greetingActive = false;
                // Read once: the main thread may clear the field between a check and the call.
                Thread running = owner.playbackThread;
                if (running != null) {
                    running.interrupt();
                }
                LogHelper.error("GreetingAdapter", " Interrupted Exception: " + ie.getMessage());
                ie.printStackTrace();
            } catch (IllegalStateException ise) {
                owner.playing = false;
                LinphoneService.syncedInstance().greetingActive = false;
                Thread running = owner.playbackThread;
                if (running != null) {
                    running.interrupt();
                }
                LogHelper.error("GreetingAdapter", " Illegal State Exception: " + ise.getMessage());
                ise.printStackTrace();
            } catch (NullPointerException npe) {
                owner.playing = false;
                LinphoneService.syncedInstance().greetingActive = false;
                Thread running = owner.playbackThread;
                if (running != null) {
                    running.interrupt();
                }
                LogHelper.error("GreetingAdapter", " Null Pointer Exception: " + npe.getMessage());
                npe.printStackTrace();
            }
        }
    }
}
