// Stand-in for the Linphone SDK class org.linphone.core.CallStats.
package org.linphone.core;

/**
 * Figures of one stream of a running call. No media flows here, so the figures follow the stream's codec and the
 * call's age.
 */
public class CallStats {
	private final StreamType type;
	private final float uploadBandwidth;
	private final float downloadBandwidth;
	private final float jitterBufferSizeMs;
	private final float roundTripDelay;

	CallStats(StreamType type, PayloadType payload, int seconds) {
		this.type = type;
		float base = payload == null ? 0f : payload.getNormalBitrate();
		// A small steady swing so successive refreshes differ.
		float swing = (seconds % 5) * 0.4f;
		this.uploadBandwidth = base == 0f ? 0f : base + swing;
		this.downloadBandwidth = base == 0f ? 0f : base - swing / 2;
		this.jitterBufferSizeMs = type == StreamType.Audio ? 60f : 0f;
		this.roundTripDelay = 0.04f;
	}

	public StreamType getType() {
		return type;
	}

	/** In kbit/s. */
	public float getUploadBandwidth() {
		return uploadBandwidth;
	}

	/** In kbit/s. */
	public float getDownloadBandwidth() {
		return downloadBandwidth;
	}

	/** In percent. */
	public float getSenderLossRate() {
		return 0f;
	}

	/** In percent. */
	public float getReceiverLossRate() {
		return 0f;
	}

	public float getJitterBufferSizeMs() {
		return jitterBufferSizeMs;
	}

	/** In seconds. */
	public float getRoundTripDelay() {
		return roundTripDelay;
	}

	public String getIceState() {
		return "NotActivated";
	}

	/** In percent: packets that came too late to be played. */
	public float getLocalLateRate() {
		return 0f;
	}

	/** In percent: packets lost on the way in. */
	public float getLocalLossRate() {
		return 0f;
	}

	/** In kbit/s. */
	public float getEstimatedDownloadBandwidth() {
		return downloadBandwidth;
	}
}
