/*
 * Discards the current recording. It clears each recording and preview flag, restores the
 * microphone icon and the prompt, releases the greeting's recording and hides the duration and the
 * redo/save bar, so the next record tap starts over.
 */
package app.obderex;

import android.view.View;

import com.onecloud.onecloudmobile.R;

class RedoClickListener implements View.OnClickListener {
    final NewGreetingFragment fragment;

    RedoClickListener(NewGreetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NewGreetingFragment.recording = false;
        fragment.recordingActive = false;
        fragment.hasRecording = false;
        fragment.playingPreview = false;
        fragment.recordIcon.setImageResource(R.drawable.ic_mic_white_48dp);
        fragment.recordText.setText(R.string.touch_to_record);
        fragment.greeting.release();
        fragment.durationText.setVisibility(View.INVISIBLE);
        fragment.bottomBar.setVisibility(View.INVISIBLE);
    }
}
