/*
 * Timer task that drives the stats refresh for one call. Each run checks that the call and a set
 * of its stat views are present, then posts a StatsUpdateTask to the activity's uiHandler; that
 * task reads the views held here and fills them. If the call or a checked view is null, the run
 * cancels activity.statsTimer and stops. CallStateTimerListener also cancels this timer when the
 * call ends or fails.
 */
package org.linphone.call;

import android.view.View;
import android.widget.TextView;

import java.util.TimerTask;

import org.linphone.core.Call;

/**
* refresh call stats
*/
class StatsRefreshTask extends TimerTask {
    /**
     * Gives access to statsTimer, uiHandler and the stats helpers that StatsUpdateTask calls.
     */
    final CallActivity activity;
    /**
     * The call whose stats are shown; it is fixed for the task's lifetime, so showing another call
     * needs a new task.
     */
    final Call call;
    /**
     * Audio and video views are mixed across these declarations; StatsUpdateTask sorts them back
     * into an audio pass and a video pass.
     */
    final TextView audioUploadBandwidthView, audioDownloadBandwidthView, videoJitterView, videoIceView, audioIceView, videoLatencyView;
    final View videoStatsView;
    final TextView videoUploadBandwidthView, videoCodecView, audioCodecView, videoDownloadBandwidthView, audioJitterView, audioPacketLossView;
    final TextView videoPacketLossView, videoPayloadView, videoRoundTripView, videoDisplayFilterView;
    final View audioStatsView;
    final TextView audioPayloadView, audioSampleRateView, audioChannelsView, audioEncryptionView, audioBitrateView;
    final TextView videoSampleRateView, videoChannelsView, videoBitrateView, videoEncryptionView, videoSpeedView, videoErrorView;

    /**
     * Each argument is stored in the field of the same name. Most parameters share the TextView
     * type, so swapping two of them still compiles but shows values in the wrong row; the caller's
     * argument order must match this list.
     */
    StatsRefreshTask(CallActivity activity, Call call, TextView audioUploadBandwidthView, TextView audioDownloadBandwidthView,
                     TextView videoJitterView, TextView videoIceView, TextView audioIceView, TextView videoLatencyView,
                     View videoStatsView, TextView videoUploadBandwidthView, TextView videoCodecView, TextView audioCodecView,
                     TextView videoDownloadBandwidthView, TextView audioJitterView, TextView audioPacketLossView,
                     TextView videoPacketLossView, TextView videoPayloadView, TextView videoRoundTripView, TextView videoDisplayFilterView,
                     View audioStatsView, TextView audioPayloadView, TextView audioSampleRateView, TextView audioChannelsView,
                     TextView audioEncryptionView, TextView audioBitrateView, TextView videoSampleRateView, TextView videoChannelsView,
                     TextView videoBitrateView, TextView videoEncryptionView, TextView videoSpeedView, TextView videoErrorView) {
        this.activity = activity;
        this.call = call;
        this.audioUploadBandwidthView = audioUploadBandwidthView;
        this.audioDownloadBandwidthView = audioDownloadBandwidthView;
        this.videoJitterView = videoJitterView;
        this.videoIceView = videoIceView;
        this.audioIceView = audioIceView;
        this.videoLatencyView = videoLatencyView;
        this.videoStatsView = videoStatsView;
        this.videoUploadBandwidthView = videoUploadBandwidthView;
        this.videoCodecView = videoCodecView;
        this.audioCodecView = audioCodecView;
        this.videoDownloadBandwidthView = videoDownloadBandwidthView;
        this.audioJitterView = audioJitterView;
        this.audioPacketLossView = audioPacketLossView;
        this.videoPacketLossView = videoPacketLossView;
        this.videoPayloadView = videoPayloadView;
        this.videoRoundTripView = videoRoundTripView;
        this.videoDisplayFilterView = videoDisplayFilterView;
        this.audioStatsView = audioStatsView;
        this.audioPayloadView = audioPayloadView;
        this.audioSampleRateView = audioSampleRateView;
        this.audioChannelsView = audioChannelsView;
        this.audioEncryptionView = audioEncryptionView;
        this.audioBitrateView = audioBitrateView;
        this.videoSampleRateView = videoSampleRateView;
        this.videoChannelsView = videoChannelsView;
        this.videoBitrateView = videoBitrateView;
        this.videoEncryptionView = videoEncryptionView;
        this.videoSpeedView = videoSpeedView;
        this.videoErrorView = videoErrorView;
    }

    @Override
    public void run() {
        // Without a call there is nothing to read, so the timer is cancelled rather than left
        // running.
        if (call == null) {
            activity.statsTimer.cancel();
            return;
        }
        // Only these sixteen views are checked; the sample rate, channels, bitrate, encryption,
        // speed, error, display filter and audio payload views are passed on unchecked.
        if (audioUploadBandwidthView == null || audioDownloadBandwidthView == null || videoJitterView == null ||
                videoIceView == null || audioIceView == null || videoLatencyView == null || videoStatsView == null ||
                videoUploadBandwidthView == null || videoCodecView == null || audioCodecView == null ||
                videoDownloadBandwidthView == null || audioJitterView == null || audioPacketLossView == null ||
                videoPacketLossView == null || videoPayloadView == null || videoRoundTripView == null) {

            activity.statsTimer.cancel();
            return;
        }
        // The views are written by StatsUpdateTask on uiHandler's thread, not in this run.
        activity.uiHandler.post(new StatsUpdateTask(this));
    }
}
