// Stand-in for the Linphone SDK class org.linphone.core.CallListenerStub: per-call listener with empty callbacks.
package org.linphone.core;

public class CallListenerStub {
	public void onStateChanged(Call call, Call.State state, String message) {
	}
}
