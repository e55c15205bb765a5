/*
 * A background loop that polls the shared player's position and posts it to progressHandler,
 * sleeping about a hundredth of the track between polls. It runs while playbackStarted is true and
 * stopRequested is false; an interruption, IllegalStateException or NullPointerException clears
 * playbackStarted and ends it. On exit it restores normal audio when no call is active and rewinds
 * the player to the start.
 */
package app.calls.history;

import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.util.Log;

import org.linphone.CoreManager;

import app.shared.AppState;

class VoicemailProgressTracker implements Runnable {

    final VoicemailFragment fragment;

    VoicemailProgressTracker(VoicemailFragment voicemailFragment) {
        fragment = voicemailFragment;
    }

    @Override
    public void run() {
        fragment.playbackStarted = true;
        while (fragment.playbackStarted && !fragment.stopRequested) {
            float progress = 0.0f;
            try {
                if (VoicemailFragment.mediaPlayer != null && VoicemailFragment.mediaPlayer.isPlaying()) {
                    progress = VoicemailFragment.mediaPlayer.getCurrentPosition();
                } else if (VoicemailFragment.mediaPlayer == null) { // force quit
                    AppState.isPlaying = false;
                    fragment.updateThread.interrupt();
                }
                int duration = VoicemailFragment.playbackDuration;
                // Example: a 60000 ms track at position 15000 gives 25 percent, sent only if at
                // least progressPercent, and the loop then sleeps 600 ms.
                float percent = duration != 0 ? ((progress * 100) / duration) : 0.0f;
                if (duration != 0 && percent >= VoicemailFragment.progressPercent) {
                    sendProgress(progress);
                }
                if (duration != 0) {
                    Thread.sleep(duration / 100);
                } else {
                    // With no duration known yet, the loop polls every 100 ms and sends nothing.
                    Thread.sleep(100);
                }
            } catch (InterruptedException ex) {
                fragment.playbackStarted = false;
                AppState.isPlaying = false;
                if (fragment.updateThread != null) {
                    fragment.updateThread.interrupt();
                }
                Log.e("VoicemailFragment", " Interrupted Exception: " + ex.getMessage());
                ex.printStackTrace();
            } catch (IllegalStateException ex) {
                fragment.playbackStarted = false;
                AppState.isPlaying = false;
                if (fragment.updateThread != null) {
                    fragment.updateThread.interrupt();
                }
                Log.e("VoicemailFragment", " Illegal State Exception: " + ex.getMessage());
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                fragment.playbackStarted = false;
                AppState.isPlaying = false;
                if (fragment.updateThread != null) {
                    fragment.updateThread.interrupt();
                }
                Log.e("VoicemailFragment", " Null Pointer Exception: " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        if (CoreManager.getCore().getCallsNb() == 0) {
            AudioManager audioManager = (AudioManager) fragment.getContext().getSystemService(Context.AUDIO_SERVICE);

            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        }

        // Pausing and seeking to 0 leave the player ready to play again from the beginning.
        if (VoicemailFragment.mediaPlayer != null) {
            VoicemailFragment.mediaPlayer.pause();
            VoicemailFragment.mediaPlayer.seekTo(0);
        }
    }

    private void sendProgress(float progress) {
        Message message = Message.obtain();
        // what carries the position in milliseconds, truncated to an int.
        message.what = (int) progress;
        VoicemailFragment.progressHandler.sendMessage(message);
    }
}
