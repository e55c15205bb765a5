package org.linphone;

import org.linphone.core.Core;

/**
 * The core manager under its short name: both getters hand on to CoreManager.getCore().
 */
public class aa {
	public static Core j() {
		return CoreManager.getCore();
	}

	public static Core k() {
		return CoreManager.getCore();
	}
}
