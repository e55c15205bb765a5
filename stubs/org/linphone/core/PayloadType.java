// Stand-in for the Linphone SDK class org.linphone.core.PayloadType: the codec a call's stream uses.
package org.linphone.core;

/**
 * Values here are fixed at construction, unlike the Linphone SDK, where a payload type's bitrate
 * and fmtp can be set.
 */
public class PayloadType {
	private final String mimeType;
	private final int clockRate;
	private final int channels;
	private final int normalBitrate;
	private final String recvFmtp;

	PayloadType(String mimeType, int clockRate, int channels, int normalBitrate, String recvFmtp) {
		this.mimeType = mimeType;
		this.clockRate = clockRate;
		this.channels = channels;
		this.normalBitrate = normalBitrate;
		this.recvFmtp = recvFmtp;
	}

	static final PayloadType OPUS = new PayloadType("opus", 48000, 2, 32, "useinbandfec=1");
	static final PayloadType VP8 = new PayloadType("VP8", 90000, 0, 512, null);

	public String getMimeType() {
		return mimeType;
	}

	public int getClockRate() {
		return clockRate;
	}

	public int getChannels() {
		return channels;
	}

	/** In kbit/s. */
	public int getNormalBitrate() {
		return normalBitrate;
	}

	public String getRecvFmtp() {
		return recvFmtp;
	}

	@Override
	public String toString() {
		return mimeType + "/" + clockRate;
	}
}
