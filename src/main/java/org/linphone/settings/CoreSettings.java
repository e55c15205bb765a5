package org.linphone.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.linphone.CoreManager;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.MediaEncryption;
import org.linphone.core.ProxyConfig;

/**
 * The phone settings kept in the default SharedPreferences. Without a context (before the core
 * manager or the service gave one) the getters return the defaults and the setters do nothing.
 */
public class CoreSettings {
	private static final String KEY_VIDEO = "video.enable";
	private static final String KEY_VIDEO_AUTO_ACCEPT = "video.autoaccept";
	private static final String KEY_MEDIA_ENCRYPTION = "media_encryption";
	private static final String KEY_DEBUG = "debug.enable";
	private static final String KEY_DEBUG_POPUP_ADDRESS = "debug.popup_address";
	private static final String KEY_PUSH_TOKEN = "firebase_id";
	private static final String KEY_DEVICE_RINGTONE = "ringtone.device";

	/** Typed into the dialer's address field, this opens the debug log popup. */
	private static final String DEFAULT_DEBUG_POPUP_ADDRESS = "*#*#3564#*#*";

	private static CoreSettings instance;
	private static Context context;

	private CoreSettings() {
	}

	public static synchronized CoreSettings getInstance() {
		if (instance == null) {
			instance = new CoreSettings();
		}
		return instance;
	}

	public static CoreSettings instance() {
		return getInstance();
	}

	/** Gives the settings the context whose default preferences they use. */
	public static void setContext(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	private SharedPreferences prefs() {
		return context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
	}

	private boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences preferences = prefs();
		return preferences == null ? defaultValue : preferences.getBoolean(key, defaultValue);
	}

	private void putBoolean(String key, boolean value) {
		SharedPreferences preferences = prefs();
		if (preferences != null) {
			preferences.edit().putBoolean(key, value).apply();
		}
	}

	private String getString(String key, String defaultValue) {
		SharedPreferences preferences = prefs();
		return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
	}

	private void putString(String key, String value) {
		SharedPreferences preferences = prefs();
		if (preferences != null) {
			preferences.edit().putString(key, value).apply();
		}
	}

	public boolean isVideoCallEnabled() {
		return getBoolean(KEY_VIDEO, true);
	}

	public boolean isVideoAutoAccepted() {
		return getBoolean(KEY_VIDEO_AUTO_ACCEPT, false);
	}

	public MediaEncryption getMediaEncryption() {
		try {
			return MediaEncryption.valueOf(getString(KEY_MEDIA_ENCRYPTION, MediaEncryption.None.name()));
		} catch (IllegalArgumentException e) {
			return MediaEncryption.None;
		}
	}

	/** Stored and handed to the core, so new calls use it. */
	public void setMediaEncryption(MediaEncryption encryption) {
		putString(KEY_MEDIA_ENCRYPTION, encryption.name());
		Core core = CoreManager.getCoreOrNull();
		if (core != null) {
			core.setMediaEncryption(encryption);
		}
	}

	public boolean isDebugEnabled() {
		return getBoolean(KEY_DEBUG, false);
	}

	/** Stored, and the core's debug logging (and log collection) follows it. */
	public void setDebugEnabled(boolean enabled) {
		putBoolean(KEY_DEBUG, enabled);
		Factory.instance().setDebugMode(enabled, null);
	}

	public String getDebugPopupAddress() {
		return getString(KEY_DEBUG_POPUP_ADDRESS, DEFAULT_DEBUG_POPUP_ADDRESS);
	}

	public void setPushToken(String token) {
		putString(KEY_PUSH_TOKEN, token);
	}

	public String getPushToken() {
		return getString(KEY_PUSH_TOKEN, null);
	}

	/** After the default account was removed, the first remaining account (if any) becomes the default. */
	public void resetDefaultAccount() {
		Core core = CoreManager.getCoreOrNull();
		if (core == null) {
			return;
		}
		ProxyConfig[] proxyConfigs = core.getProxyConfigList();
		core.setDefaultProxyConfig(proxyConfigs.length > 0 ? proxyConfigs[0] : null);
	}

	public boolean isDeviceRingtoneEnabled() {
		return getBoolean(KEY_DEVICE_RINGTONE, false);
	}

	public void setDeviceRingtoneEnabled(boolean enabled) {
		putBoolean(KEY_DEVICE_RINGTONE, enabled);
	}
}
