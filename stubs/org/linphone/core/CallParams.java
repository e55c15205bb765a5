// Stand-in for the Linphone SDK class org.linphone.core.CallParams.
package org.linphone.core;

/**
 * Media settings of a call (video, encryption, bandwidth) and, for a running call, the codecs in use.
 */
public class CallParams {
	private MediaEncryption mediaEncryption = MediaEncryption.None;
	private boolean videoEnabled;
	private int audioBandwidthLimit;
	private boolean inUse;

	CallParams() {
	}

	CallParams copy() {
		CallParams p = new CallParams();
		p.mediaEncryption = mediaEncryption;
		p.videoEnabled = videoEnabled;
		p.audioBandwidthLimit = audioBandwidthLimit;
		return p;
	}

	/** Marks these as the params of running streams, so the used payload types are known. */
	void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public MediaEncryption getMediaEncryption() {
		return mediaEncryption;
	}

	public void setMediaEncryption(MediaEncryption mediaEncryption) {
		this.mediaEncryption = mediaEncryption == null ? MediaEncryption.None : mediaEncryption;
	}

	public boolean videoEnabled() {
		return videoEnabled;
	}

	public void enableVideo(boolean enable) {
		this.videoEnabled = enable;
	}

	public int getAudioBandwidthLimit() {
		return audioBandwidthLimit;
	}

	/** In kbit/s; 0 means no limit. */
	public void setAudioBandwidthLimit(int limit) {
		this.audioBandwidthLimit = limit;
	}

	public PayloadType getUsedAudioPayloadType() {
		return inUse ? PayloadType.OPUS : null;
	}

	public PayloadType getUsedVideoPayloadType() {
		return inUse && videoEnabled ? PayloadType.VP8 : null;
	}
}
