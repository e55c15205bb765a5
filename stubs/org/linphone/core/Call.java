// Stand-in for the Linphone SDK class org.linphone.core.Call (one call and its states).
package org.linphone.core;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One call and its states. No media or SIP traffic: the far end is played by the Core's timers and by the
 * remote*() methods (for tests and demos).
 */
public class Call {
	public enum State {
		Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, Connected,
		StreamsRunning, Pausing, Paused, Resuming, Referred, Error, End, PausedByRemote, UpdatedByRemote,
		IncomingEarlyMedia, Updating, Released
	}

	public enum Dir {
		Outgoing, Incoming
	}

	private static final char[] SAS_ALPHABET = "abcdefghijkmnopqrstuvwxyz23456789".toCharArray();
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Core core;
	private final Dir dir;
	private final Address remoteAddress;
	private CallParams params;
	private CallParams currentParams;
	private final CallParams remoteParams;
	private volatile State state = State.Idle;
	private long connectedAt;
	private long endedAt;
	private String authToken;
	private boolean tokenVerified;
	private boolean encryptionTold;
	private final StringBuilder dtmfSent = new StringBuilder();
	private final List<CallListenerStub> listeners = new CopyOnWriteArrayList<>();

	Call(Core core, Dir dir, Address remoteAddress, CallParams params) {
		this.core = core;
		this.dir = dir;
		this.remoteAddress = remoteAddress;
		this.params = params;
		this.currentParams = params.copy();
		this.remoteParams = params.copy();
	}

	// ---- state machine ----

	private void setState(State newState, String message) {
		state = newState;
		for (CallListenerStub l : listeners) {
			l.onStateChanged(this, newState, message);
		}
		core.notifyCallState(this, newState, message);
	}

	private boolean in(State... states) {
		for (State s : states) {
			if (state == s) {
				return true;
			}
		}
		return false;
	}

	void startOutgoing() {
		core.runNow(() -> setState(State.OutgoingInit, "Starting outgoing call"));
		if (!core.hasRegisteredAccount()) {
			core.later(() -> fail("Not registered"), 0);
			return;
		}
		core.later(() -> {
			if (in(State.OutgoingInit)) {
				setState(State.OutgoingProgress, "Outgoing call in progress");
			}
		}, 0);
		core.later(() -> {
			if (in(State.OutgoingProgress)) {
				setState(State.OutgoingRinging, "Remote ringing");
				if (Core.remoteAnswerDelayMs >= 0) {
					core.later(this::remoteAnswer, Core.remoteAnswerDelayMs);
				}
			}
		}, Core.ringingDelayMs);
	}

	void startIncoming() {
		core.runNow(() -> setState(State.IncomingReceived, "Incoming call"));
	}

	private void connect() {
		core.runNow(() -> {
			currentParams = params.copy();
			currentParams.enableVideo(params.videoEnabled() && remoteParams.videoEnabled());
			currentParams.setInUse(true);
			connectedAt = System.currentTimeMillis();
			if (currentParams.getMediaEncryption() == MediaEncryption.ZRTP) {
				// The short authentication string is drawn at random from a fixed alphabet here.
				// In the SDK it comes out of the ZRTP key exchange with the far end, so both sides
				// show the same value.
				char[] sas = new char[4];
				for (int i = 0; i < sas.length; i++) {
					sas[i] = SAS_ALPHABET[RANDOM.nextInt(SAS_ALPHABET.length)];
				}
				authToken = new String(sas);
			}
			setState(State.Connected, "Connected");
		});
		core.later(this::streamsRunning, 0);
	}

	private void streamsRunning() {
		if (!in(State.Connected, State.Resuming, State.Updating, State.UpdatedByRemote, State.PausedByRemote)) {
			return;
		}
		setState(State.StreamsRunning, "Streams running");
		MediaEncryption enc = currentParams.getMediaEncryption();
		if (!encryptionTold && enc != MediaEncryption.None) {
			encryptionTold = true;
			core.notifyEncryption(this, true, enc == MediaEncryption.ZRTP ? authToken : null);
		}
	}

	private void end(String message) {
		core.runNow(() -> {
			if (in(State.End, State.Error, State.Released)) {
				return;
			}
			endedAt = System.currentTimeMillis();
			core.removeCall(this);
			setState(State.End, message);
		});
		core.later(() -> {
			if (in(State.End)) {
				setState(State.Released, "Call released");
			}
		}, 0);
	}

	private void fail(String message) {
		if (in(State.End, State.Error, State.Released)) {
			return;
		}
		endedAt = System.currentTimeMillis();
		core.removeCall(this);
		setState(State.Error, message);
		core.later(() -> setState(State.Released, "Call released"), 0);
	}

	// ---- local actions ----

	public int accept() {
		return acceptWithParams(null);
	}

	public int acceptWithParams(CallParams acceptParams) {
		if (dir != Dir.Incoming || !in(State.IncomingReceived, State.IncomingEarlyMedia)) {
			return -1;
		}
		if (acceptParams != null) {
			params = acceptParams.copy();
		}
		core.makeCurrent(this);
		connect();
		return 0;
	}

	public int terminate() {
		if (in(State.End, State.Error, State.Released)) {
			return -1;
		}
		end(dir == Dir.Incoming && in(State.IncomingReceived, State.IncomingEarlyMedia) ? "Call declined" : "Call terminated");
		return 0;
	}

	/** Refuses an incoming call that rings. */
	public int decline() {
		return terminate();
	}

	public int pause() {
		if (!in(State.StreamsRunning, State.PausedByRemote)) {
			return -1;
		}
		core.runNow(() -> {
			core.clearCurrent(this);
			setState(State.Pausing, "Pausing call");
		});
		core.later(() -> {
			if (in(State.Pausing)) {
				setState(State.Paused, "Call paused");
			}
		}, 0);
		return 0;
	}

	public int resume() {
		if (!in(State.Paused)) {
			return -1;
		}
		core.makeCurrent(this);
		core.runNow(() -> setState(State.Resuming, "Resuming call"));
		core.later(this::streamsRunning, 0);
		return 0;
	}

	/** Answers the far end's update while it waits (UpdatedByRemote): these params decide what is taken. */
	public int acceptUpdate(CallParams acceptParams) {
		if (!in(State.UpdatedByRemote) || acceptParams == null) {
			return -1;
		}
		params = acceptParams.copy();
		return 0;
	}

	public int update(CallParams newParams) {
		if (!in(State.StreamsRunning) || newParams == null) {
			return -1;
		}
		params = newParams.copy();
		core.runNow(() -> {
			currentParams = params.copy();
			currentParams.setInUse(true);
			setState(State.Updating, "Updating call");
		});
		core.later(this::streamsRunning, 0);
		return 0;
	}

	/** Blind transfer: the far end is handed on to the destination and this call ends. */
	public int transfer(String destination) {
		Address to = core.interpretUrl(destination);
		if (to == null || !in(State.StreamsRunning, State.Paused, State.PausedByRemote)) {
			return -1;
		}
		end("Call transferred to " + to.asStringUriOnly());
		return 0;
	}

	public int sendDtmf(char dtmf) {
		if (!in(State.StreamsRunning)) {
			return -1;
		}
		// The digit is only recorded for getDtmfSequence and no tone reaches the far end. The SDK
		// sends the digit in the media stream or by SIP INFO.
		synchronized (dtmfSent) {
			dtmfSent.append(dtmf);
		}
		return 0;
	}

	/** The DTMF digits sent on this call, in order (stand-in only). */
	public String getDtmfSequence() {
		synchronized (dtmfSent) {
			return dtmfSent.toString();
		}
	}

	// ---- the far end (stand-in only) ----

	/** The callee picks up an outgoing call. */
	public void remoteAnswer() {
		if (dir == Dir.Outgoing && in(State.OutgoingProgress, State.OutgoingRinging, State.OutgoingEarlyMedia)) {
			connect();
		}
	}

	/** The far end hangs up (or, while an outgoing call rings, refuses it). */
	public void remoteTerminate() {
		end(dir == Dir.Outgoing && in(State.OutgoingInit, State.OutgoingProgress, State.OutgoingRinging)
				? "Call declined" : "Call ended by remote");
	}

	public void remotePause() {
		if (in(State.StreamsRunning)) {
			core.runNow(() -> setState(State.PausedByRemote, "Call paused by remote"));
		}
	}

	public void remoteResume() {
		if (in(State.PausedByRemote)) {
			core.runNow(this::streamsRunning);
		}
	}

	/** The far end re-invites with or without video; the update is taken with the local video setting. */
	public void remoteUpdate(boolean video) {
		if (!in(State.StreamsRunning)) {
			return;
		}
		core.runNow(() -> {
			remoteParams.enableVideo(video);
			setState(State.UpdatedByRemote, "Call updated by remote");
		});
		core.later(() -> {
			currentParams.enableVideo(video && params.videoEnabled());
			streamsRunning();
		}, 0);
	}

	// ---- queries ----

	public State getState() {
		return state;
	}

	public Dir getDir() {
		return dir;
	}

	public Address getRemoteAddress() {
		return remoteAddress;
	}

	public Core getCore() {
		return core;
	}

	public CallParams getParams() {
		return params;
	}

	public CallParams getCurrentParams() {
		return currentParams;
	}

	public CallParams getRemoteParams() {
		return remoteParams;
	}

	/** Seconds since the call was answered. */
	public int getDuration() {
		if (connectedAt == 0) {
			return 0;
		}
		long end = endedAt != 0 ? endedAt : System.currentTimeMillis();
		return (int) ((end - connectedAt) / 1000);
	}

	/** 0 to 5; the streams run clean here. */
	public float getCurrentQuality() {
		// This stub gives a fixed value while streams run and 0 otherwise, whereas the SDK
		// estimates quality from live media statistics.
		return state == State.StreamsRunning ? 4.5f : 0f;
	}

	public CallStats getStats(StreamType type) {
		PayloadType payload = type == StreamType.Video ? currentParams.getUsedVideoPayloadType()
				: type == StreamType.Audio ? currentParams.getUsedAudioPayloadType() : null;
		return new CallStats(type, payload, getDuration());
	}

	public String getAuthenticationToken() {
		return authToken;
	}

	public boolean getAuthenticationTokenVerified() {
		return tokenVerified;
	}

	public void setAuthenticationTokenVerified(boolean verified) {
		this.tokenVerified = verified;
	}

	public void addListener(CallListenerStub listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(CallListenerStub listener) {
		listeners.remove(listener);
	}

	@Override
	public String toString() {
		return "Call[" + dir + " " + (remoteAddress == null ? null : remoteAddress.asStringUriOnly()) + " " + state + "]";
	}
}
