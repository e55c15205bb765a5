/*
 * Reads the current stats of the call held by StatsRefreshTask and writes them into its views: the
 * display filter name first, then an audio pass and a video pass through
 * CallActivity.updateStatsViews. It does nothing when the core or LinphoneActivity isn't ready,
 * when the call is Released, or when the call has no current params.
 */
package org.linphone.call;

import com.onecloud.onecloudmobile.R;

import org.linphone.CoreManager;
import org.linphone.LinphoneActivity;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.CallStats;
import org.linphone.core.PayloadType;
import org.linphone.core.StreamType;

/**
* refresh stats
*/
class StatsUpdateTask implements Runnable {
    final StatsRefreshTask statsTask;

    StatsUpdateTask(StatsRefreshTask statsTask) {
        this.statsTask = statsTask;
    }

    @Override
    public void run() {
        // Returns early while the core is not ready, before the synchronized block below locks on
        // it.
        if (CoreManager.getCoreIfReady() == null) {
            return;
        }

        // Locking on the core object orders these reads with any other code that synchronizes on
        // the same core.
        synchronized (CoreManager.getCore()) {
            if (LinphoneActivity.isInstanceReady() && statsTask.call.getState() != Call.State.Released) {
                CallParams params = statsTask.call.getCurrentParams();
                if (params != null) {
                    CallStats audioStats = statsTask.call.getStats(StreamType.Audio);
                    CallStats videoStats = null;
                    // Video stats are fetched only when video is enabled; otherwise null goes to
                    // the video pass.
                    if (params.videoEnabled()) videoStats = statsTask.call.getStats(StreamType.Video);

                    PayloadType audioPayload = params.getUsedAudioPayloadType();
                    // Both payload types are read whether or not video is enabled.
                    PayloadType videoPayload = params.getUsedVideoPayloadType();

                    String videoDisplayFilter = statsTask.call.getCore().getVideoDisplayFilter();
                    statsTask.activity.setStatsText(statsTask.videoDisplayFilterView, statsTask.activity.getString(R.string.call_stats_display_filter), videoDisplayFilter);

                    // The audio pass gives null for the latency, round-trip, speed and error views
                    // and false for the video flag.
                    statsTask.activity.updateStatsViews(params, audioStats, audioPayload,
                            statsTask.audioStatsView, statsTask.audioUploadBandwidthView, statsTask.audioDownloadBandwidthView,
                            statsTask.audioJitterView, statsTask.audioPacketLossView, statsTask.audioIceView,
                            statsTask.audioCodecView, statsTask.audioPayloadView, statsTask.audioSampleRateView,
                            statsTask.audioChannelsView, statsTask.audioEncryptionView,
                            null, null, null, null,
                            false, statsTask.audioBitrateView);
                    // Video pass: videoStats may be null here, the flag is true and the bitrate
                    // view goes last, in the same slots as the audio pass.
                    statsTask.activity.updateStatsViews(params, videoStats, videoPayload,
                            statsTask.videoStatsView, statsTask.videoUploadBandwidthView, statsTask.videoDownloadBandwidthView,
                            statsTask.videoJitterView, statsTask.videoPacketLossView, statsTask.videoIceView,
                            statsTask.videoCodecView, statsTask.videoPayloadView, statsTask.videoSampleRateView, statsTask.videoChannelsView,
                            statsTask.videoEncryptionView,
                            statsTask.videoLatencyView, statsTask.videoRoundTripView, statsTask.videoSpeedView, statsTask.videoErrorView,
                            true, statsTask.videoBitrateView);
                }
            }
        }
    }
}
