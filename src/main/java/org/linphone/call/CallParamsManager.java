/*
 * Lazily created singleton that sets video and the audio bandwidth limit on call parameters: video
 * on with limit 0 when video is allowed, otherwise video off with limit 40; null params are left
 * unchanged.
 */
package org.linphone.call;

import org.linphone.core.CallParams;

public class CallParamsManager {
	private static CallParamsManager instance;
	private final int flags;

	private CallParamsManager() {
		flags = 0;
	}

	/**
	 * Synchronized, so concurrent first calls create a single instance.
	 */
	public synchronized static CallParamsManager getInstance() {
		if (instance == null) {
			instance = new CallParamsManager();
		}
		return instance;
	}

	public void configure(CallParams params) {
		if (params != null) {
			if (!isVideoAllowed()) {
				params.enableVideo(false);
				params.setAudioBandwidthLimit(40);
			} else {
				params.enableVideo(true);
				params.setAudioBandwidthLimit(0);
			}
		}
	}

	private boolean isVideoAllowed() {
		return true;
	}
}
