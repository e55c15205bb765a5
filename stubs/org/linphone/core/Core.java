// Stand-in for the Linphone SDK class org.linphone.core.Core (the SIP engine), with no network traffic.
package org.linphone.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.linphone.core.tools.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SIP engine. Keeps accounts (ProxyConfig) and auth infos, moves a registration through Progress to Ok
 * (Failed when identity, server or credentials are missing), runs calls through their states and tells the
 * listeners, all on the main looper. No network traffic: the far end of a call is played by timers (see the
 * static delays) and by simulateIncomingCall / Call.remote*().
 */
public class Core {
	public enum LogCollectionUploadState {
		InProgress, Delivered, NotDelivered
	}

	/** Time from Progress to Ok/Failed of a registration. */
	public static long registrationDelayMs = 300;
	/** Time from OutgoingProgress to OutgoingRinging. */
	public static long ringingDelayMs = 300;
	/** Time the far end lets an outgoing call ring before it answers; below 0 it answers only through Call.remoteAnswer(). */
	public static long remoteAnswerDelayMs = 2000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
	private final List<AuthInfo> authInfos = new CopyOnWriteArrayList<>();
	private final List<ProxyConfig> proxyConfigs = new CopyOnWriteArrayList<>();
	private volatile ProxyConfig defaultProxyConfig;
	private final List<Call> calls = new CopyOnWriteArrayList<>();
	private volatile Call currentCall;
	private final Map<String, ChatRoom> chatRooms = new LinkedHashMap<>();
	private boolean micEnabled = true;
	private MediaEncryption mediaEncryption = MediaEncryption.None;
	private boolean echoCancellationEnabled;
	private volatile char playingDtmf;
	private String ring;

	Core(Context context) {
		this.context = context;
	}

	// ---- dispatch ----

	/** Runs at once on the main thread, else posts to it. */
	void runNow(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	void later(Runnable r, long delayMs) {
		handler.postDelayed(r, Math.max(0, delayMs));
	}

	void notifyCallState(Call call, Call.State state, String message) {
		for (CoreListenerStub l : listeners) {
			l.onCallStateChanged(this, call, state, message);
		}
	}

	void notifyEncryption(Call call, boolean on, String token) {
		for (CoreListenerStub l : listeners) {
			l.onCallEncryptionChanged(this, call, on, token);
		}
	}

	private void notifyRegistration(ProxyConfig pc, RegistrationState state, String message) {
		for (CoreListenerStub l : listeners) {
			l.onRegistrationStateChanged(this, pc, state, message);
		}
	}

	public void addListener(CoreListenerStub listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(CoreListenerStub listener) {
		listeners.remove(listener);
	}

	// ---- auth infos ----

	public void addAuthInfo(AuthInfo info) {
		if (info != null && !authInfos.contains(info)) {
			authInfos.add(info);
		}
	}

	public void removeAuthInfo(AuthInfo info) {
		authInfos.remove(info);
	}

	public AuthInfo[] getAuthInfoList() {
		return authInfos.toArray(new AuthInfo[0]);
	}

	public void clearAllAuthInfo() {
		authInfos.clear();
	}

	/** The credentials for a username (and domain/realm when both sides name one), or null. */
	public AuthInfo findAuthInfo(String realm, String username, String domain) {
		for (AuthInfo ai : authInfos) {
			if (username != null && username.equals(ai.getUsername())
					&& (ai.getDomain() == null || domain == null || ai.getDomain().equalsIgnoreCase(domain))
					&& (ai.getRealm() == null || realm == null || ai.getRealm().equals(realm))) {
				return ai;
			}
		}
		return null;
	}

	// ---- accounts and registration ----

	public ProxyConfig createProxyConfig() {
		return new ProxyConfig(this);
	}

	/** Adds the account (the first one becomes the default) and registers it when registering is on. */
	public int addProxyConfig(ProxyConfig pc) {
		if (pc == null) {
			return -1;
		}
		if (!proxyConfigs.contains(pc)) {
			pc.setCore(this);
			proxyConfigs.add(pc);
			if (defaultProxyConfig == null) {
				defaultProxyConfig = pc;
			}
		}
		register(pc);
		return 0;
	}

	/** Removes the account; a registered (or registering, or failed) one is told as Cleared. */
	public void removeProxyConfig(ProxyConfig pc) {
		if (pc == null || !proxyConfigs.remove(pc)) {
			return;
		}
		pc.registrationSeq++;
		if (defaultProxyConfig == pc) {
			defaultProxyConfig = null;
		}
		if (pc.getState() != RegistrationState.None && pc.getState() != RegistrationState.Cleared) {
			runNow(() -> {
				pc.setState(RegistrationState.Cleared, null);
				notifyRegistration(pc, RegistrationState.Cleared, "Unregistration done");
			});
		}
	}

	public void clearProxyConfig() {
		for (ProxyConfig pc : getProxyConfigList()) {
			removeProxyConfig(pc);
		}
	}

	public ProxyConfig[] getProxyConfigList() {
		return proxyConfigs.toArray(new ProxyConfig[0]);
	}

	public ProxyConfig getDefaultProxyConfig() {
		return defaultProxyConfig;
	}

	public void setDefaultProxyConfig(ProxyConfig pc) {
		defaultProxyConfig = pc;
	}

	/** Every account with registering on registers again. */
	public void refreshRegisters() {
		for (ProxyConfig pc : proxyConfigs) {
			if (pc.registerEnabled()) {
				register(pc);
			}
		}
	}

	/** Whether requests ask the server to answer to the port they came from (rport); no traffic here, so it is only logged. */
	public void enableRport(boolean enable) {
		Log.i("[Core] rport " + (enable ? "enabled" : "disabled"));
	}

	boolean holds(ProxyConfig pc) {
		return proxyConfigs.contains(pc);
	}

	void register(final ProxyConfig pc) {
		final int seq = ++pc.registrationSeq;
		if (!pc.registerEnabled()) {
			if (pc.getState() == RegistrationState.Ok || pc.getState() == RegistrationState.Progress) {
				runNow(() -> {
					pc.setState(RegistrationState.Cleared, null);
					notifyRegistration(pc, RegistrationState.Cleared, "Unregistration done");
				});
			}
			return;
		}
		runNow(() -> {
			if (seq != pc.registrationSeq || !holds(pc)) {
				return;
			}
			pc.setState(RegistrationState.Progress, null);
			notifyRegistration(pc, RegistrationState.Progress, "Registration in progress");
			later(() -> {
				if (seq != pc.registrationSeq || !holds(pc)) {
					return;
				}
				String error = registrationError(pc);
				if (error == null) {
					pc.setState(RegistrationState.Ok, null);
					notifyRegistration(pc, RegistrationState.Ok, "Registration successful");
				} else {
					Log.w("[Core] registration of " + pc + " failed: " + error);
					pc.setState(RegistrationState.Failed, error);
					notifyRegistration(pc, RegistrationState.Failed, error);
				}
			}, registrationDelayMs);
		});
	}

	/** What keeps the account from registering, or null when it has all it needs. */
	private String registrationError(ProxyConfig pc) {
		Address identity = pc.getIdentityAddress();
		if (identity == null || isEmpty(identity.getUsername()) || isEmpty(identity.getDomain())) {
			return "Bad identity";
		}
		if (isEmpty(pc.getServerAddr()) || Address.parse(pc.getServerAddr()) == null) {
			return "Bad proxy address";
		}
		AuthInfo auth = findAuthInfo(pc.getRealm(), identity.getUsername(), identity.getDomain());
		if (auth == null || !auth.hasSecret()) {
			return "Unauthorized";
		}
		return null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	boolean hasRegisteredAccount() {
		ProxyConfig pc = defaultProxyConfig;
		return pc != null && pc.getState() == RegistrationState.Ok;
	}

	// ---- addresses ----

	public Address createAddress(String address) {
		return Address.parse(address);
	}

	/** A SIP address as is; a number or username gets the default account's domain ("sip:number@domain"). */
	public Address interpretUrl(String url) {
		if (url == null || url.trim().isEmpty()) {
			return null;
		}
		String u = url.trim();
		Address parsed = Address.parse(u);
		if (parsed != null) {
			return parsed;
		}
		if (u.contains("@")) {
			return Address.parse("sip:" + u);
		}
		ProxyConfig pc = defaultProxyConfig;
		String domain = pc == null ? null : pc.getDomain();
		if (domain == null) {
			return null;
		}
		String digits = u.replaceAll("[\\s\\-().]", "");
		String user = digits.matches("\\+?[0-9*#]+") ? digits : u;
		return Address.parse("sip:" + user + "@" + domain);
	}

	// ---- calls ----

	public CallParams createCallParams(Call call) {
		if (call != null) {
			return call.getCurrentParams().copy();
		}
		CallParams p = new CallParams();
		p.setMediaEncryption(mediaEncryption);
		return p;
	}

	public Call invite(String url) {
		return inviteAddressWithParams(interpretUrl(url), null);
	}

	public Call inviteAddress(Address address) {
		return inviteAddressWithParams(address, null);
	}

	/** Starts an outgoing call (a running current call is paused first); null for no address. */
	public Call inviteAddressWithParams(Address address, CallParams params) {
		if (address == null) {
			return null;
		}
		Call call = new Call(this, Call.Dir.Outgoing, address.clone(), params == null ? createCallParams(null) : params.copy());
		makeCurrent(call);
		calls.add(call);
		call.startOutgoing();
		return call;
	}

	/** The far end calls in (stand-in only): a new incoming call rings (IncomingReceived). */
	public Call simulateIncomingCall(String fromUri) {
		Address from = interpretUrl(fromUri);
		if (from == null) {
			return null;
		}
		Call call = new Call(this, Call.Dir.Incoming, from, createCallParams(null));
		calls.add(call);
		call.startIncoming();
		return call;
	}

	void makeCurrent(Call call) {
		Call current = currentCall;
		if (current != null && current != call) {
			current.pause();
		}
		currentCall = call;
	}

	void clearCurrent(Call call) {
		if (currentCall == call) {
			currentCall = null;
		}
	}

	void removeCall(Call call) {
		calls.remove(call);
		clearCurrent(call);
	}

	public Call[] getCalls() {
		return calls.toArray(new Call[0]);
	}

	public int getCallsNb() {
		return calls.size();
	}

	public Call getCurrentCall() {
		return currentCall;
	}

	public boolean inCall() {
		return !calls.isEmpty();
	}

	public void terminateAllCalls() {
		for (Call call : getCalls()) {
			call.terminate();
		}
	}

	public boolean isInConference() {
		return false;
	}

	public int getConferenceSize() {
		return 0;
	}

	// ---- media ----

	public void enableMic(boolean enable) {
		micEnabled = enable;
	}

	public boolean micEnabled() {
		return micEnabled;
	}

	public void setMediaEncryption(MediaEncryption encryption) {
		mediaEncryption = encryption == null ? MediaEncryption.None : encryption;
	}

	public MediaEncryption getMediaEncryption() {
		return mediaEncryption;
	}

	public void enableEchoCancellation(boolean enable) {
		echoCancellationEnabled = enable;
	}

	public boolean echoCancellationEnabled() {
		return echoCancellationEnabled;
	}

	/** Plays the tone of a key locally (until stopDtmf when duration is -1). */
	public void playDtmf(char dtmf, int durationMs) {
		playingDtmf = dtmf;
		if (durationMs > 0) {
			later(() -> {
				if (playingDtmf == dtmf) {
					playingDtmf = 0;
				}
			}, durationMs);
		}
	}

	public void stopDtmf() {
		playingDtmf = 0;
	}

	/** The key whose tone plays now, or 0 (stand-in only). */
	public char getPlayingDtmf() {
		return playingDtmf;
	}

	public String getVideoDisplayFilter() {
		return "MSAndroidTextureDisplay";
	}

	/** The ring sound file; null means the device's ringtone is used. */
	public void setRing(String path) {
		ring = path;
	}

	public String getRing() {
		return ring;
	}

	// ---- log collection ----

	/** Writes the collected log lines to a file (no server here) and tells the listeners where it is. */
	public void uploadLogCollection() {
		runNow(() -> notifyUpload(LogCollectionUploadState.InProgress, null));
		later(() -> {
			if (context == null) {
				notifyUpload(LogCollectionUploadState.NotDelivered, "No storage");
				return;
			}
			File file = new File(context.getCacheDir(), "linphone-log-" + System.currentTimeMillis() + ".txt");
			try (Writer w = new FileWriter(file)) {
				for (String line : Log.getCollectedLines()) {
					w.write(line);
					w.write('\n');
				}
				notifyUpload(LogCollectionUploadState.Delivered, file.toURI().toString());
			} catch (IOException e) {
				notifyUpload(LogCollectionUploadState.NotDelivered, e.getMessage());
			}
		}, 0);
	}

	private void notifyUpload(LogCollectionUploadState state, String info) {
		for (CoreListenerStub l : listeners) {
			l.onLogCollectionUploadStateChanged(this, state, info);
		}
	}

	// ---- chat ----

	public ChatRoom getChatRoom(Address peer) {
		if (peer == null) {
			return null;
		}
		synchronized (chatRooms) {
			String key = peer.asStringUriOnly().toLowerCase();
			ChatRoom room = chatRooms.get(key);
			if (room == null) {
				room = new ChatRoom(peer.clone());
				chatRooms.put(key, room);
			}
			return room;
		}
	}

	public ChatRoom[] getChatRooms() {
		synchronized (chatRooms) {
			return chatRooms.values().toArray(new ChatRoom[0]);
		}
	}

	/** The far end sends a text (stand-in only): the listeners get onMessageReceived. */
	public ChatMessage simulateIncomingMessage(String fromUri, String text) {
		ChatRoom room = getChatRoom(interpretUrl(fromUri));
		if (room == null) {
			return null;
		}
		ChatMessage message = room.receive(text);
		runNow(() -> {
			for (CoreListenerStub l : listeners) {
				l.onMessageReceived(this, room, message);
			}
		});
		return message;
	}

	// ---- account creator ----

	public AccountCreator createAccountCreator(String url) {
		return new AccountCreator(this);
	}
}
