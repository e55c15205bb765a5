package org.linphone;

import android.content.ContentResolver;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.TransportType;
import org.linphone.core.tools.Log;
import org.linphone.settings.CoreSettings;

/**
 * Holds the one SIP core of the app. LinphoneService creates it; everything else reaches it
 * through the static getters, which give null while it does not exist.
 */
public class CoreManager {
	private static CoreManager instance;

	private final Context context;
	private final Core core;
	private boolean deviceRingtone;
	private Ringtone ringtone;
	private Vibrator vibrator;

	private CoreManager(Context context) {
		this.context = context;
		CoreSettings.setContext(context);
		CoreSettings settings = CoreSettings.getInstance();
		Factory.instance().setDebugMode(settings.isDebugEnabled(), null);
		core = Factory.instance().createCore(null, null, context);
		core.setMediaEncryption(settings.getMediaEncryption());
		deviceRingtone = settings.isDeviceRingtoneEnabled();
		core.addListener(new ManagerListener());
	}

	/** Creates the core once per application; later calls return the one that exists. */
	public static synchronized CoreManager createAndStart(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new CoreManager(app);
			Log.i("[Manager] core created");
		}
		return instance;
	}

	/** Ends every call and drops the core. */
	public static synchronized void destroy() {
		if (instance != null) {
			instance.stopRinging();
			instance.core.terminateAllCalls();
			instance = null;
		}
	}

	public static boolean isInstantiated() {
		return instance != null;
	}

	public static CoreManager getInstance() {
		return instance;
	}

	public static CoreManager instance() {
		return instance;
	}

	public static Core getCore() {
		CoreManager manager = instance;
		return manager == null ? null : manager.core;
	}

	public static Core getCoreIfReady() {
		return getCore();
	}

	public static Core getCoreIfAvailable() {
		return getCore();
	}

	public static Core getCoreOrNull() {
		return getCore();
	}

	/** Plays the key tone locally unless the system setting for dial pad tones is off. */
	public void playDtmf(ContentResolver resolver, char dtmf) {
		if (Settings.System.getInt(resolver, Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 0) {
			return;
		}
		core.playDtmf(dtmf, -1);
	}

	/** With the device ringtone on, incoming calls ring with the phone's own ringtone. */
	public void enableDeviceRingtone(boolean enabled) {
		deviceRingtone = enabled;
	}

	/**
	 * Adds the SIP account of a login: its credentials and account, made the default, then
	 * registers it (Progress, then Ok or Failed go to the core listeners). An older account with
	 * the same identity is removed first.
	 */
	public ProxyConfig addSipAccount(String extension, String aorUser, String aorDomain, String authKey, String displayName,
			String srvHost, String srvPort, TransportType transport, int expires) {
		Address identity = Factory.instance().createAddress("sip:" + aorUser + "@" + aorDomain);
		if (identity == null) {
			Log.e("[Manager] bad SIP identity: " + aorUser + "@" + aorDomain);
			return null;
		}
		identity.setDisplayName(displayName == null || displayName.trim().isEmpty() ? extension : displayName);

		for (ProxyConfig old : core.getProxyConfigList()) {
			if (old.getIdentityAddress() != null && old.getIdentityAddress().equal(identity)) {
				core.removeProxyConfig(old);
			}
		}
		for (AuthInfo old : core.getAuthInfoList()) {
			if (aorUser.equals(old.getUsername()) && aorDomain.equalsIgnoreCase(old.getDomain())) {
				core.removeAuthInfo(old);
			}
		}
		core.addAuthInfo(Factory.instance().createAuthInfo(aorUser, null, authKey, null, null, aorDomain));
		core.enableRport(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rport.enable", true));

		String host = srvHost == null || srvHost.isEmpty() ? aorDomain : srvHost;
		String server = "sip:" + host + (srvPort == null || srvPort.isEmpty() ? "" : ":" + srvPort);
		if (transport != null && transport != TransportType.Udp) {
			server += ";transport=" + transport.name().toLowerCase();
		}

		ProxyConfig proxyConfig = core.createProxyConfig();
		proxyConfig.edit();
		proxyConfig.setIdentityAddress(identity);
		proxyConfig.setServerAddr(server);
		proxyConfig.setRoute(server);
		proxyConfig.setExpires(expires);
		proxyConfig.enableRegister(true);
		proxyConfig.done();
		core.addProxyConfig(proxyConfig);
		core.setDefaultProxyConfig(proxyConfig);
		Log.i("[Manager] account added: " + proxyConfig);
		return proxyConfig;
	}

	/** Vibrates (1 s on, 1 s off) while it rings when the vibration setting is on. */
	private void startRinging() {
		if (vibrator == null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibration.enable", true)) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
		}
		if (!deviceRingtone || ringtone != null) {
			return;
		}
		ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	private void stopRinging() {
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	/** Rings while an incoming call waits to be answered; logs a log collection that was not delivered. */
	private class ManagerListener extends CoreListenerStub {
		@Override
		public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
			// A new call takes the echo cancellation setting as it is now.
			if (state == Call.State.IncomingReceived || state == Call.State.OutgoingInit) {
				core.enableEchoCancellation(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("echocancellation.enable", false));
			}
			if (state == Call.State.IncomingReceived) {
				startRinging();
			} else if (call.getDir() == Call.Dir.Incoming) {
				stopRinging();
			}
		}

		@Override
		public void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info) {
			if (state == Core.LogCollectionUploadState.NotDelivered) {
				Log.w("[Manager] log collection not delivered: " + info);
			}
		}
	}
}
