// Stand-in for the Linphone SDK class org.linphone.core.Factory: makes the Core and its objects; turns debug logging on.
package org.linphone.core;

import android.content.Context;

import org.linphone.core.tools.Log;

public class Factory {
	private static final Factory INSTANCE = new Factory();

	private Factory() {
	}

	public static Factory instance() {
		return INSTANCE;
	}

	/** The two config paths are kept for form only: nothing here reads a config file. */
	public Core createCore(String configPath, String factoryConfigPath, Context context) {
		return new Core(context);
	}

	public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
		return new AuthInfo(username, userid, passwd, ha1, realm, domain);
	}

	/** Null when the text is not a SIP address. */
	public Address createAddress(String address) {
		return Address.parse(address);
	}

	public DialPlan[] getDialPlans() {
		return DialPlan.ALL.clone();
	}

	/** Debug mode writes debug lines and collects every line for Core.uploadLogCollection(). */
	public void setDebugMode(boolean enable, String tag) {
		Log.setDebug(enable, tag);
	}
}
