// Stand-in for the Linphone SDK class org.linphone.core.CoreListenerStub: core listener with empty callbacks.
package org.linphone.core;

public class CoreListenerStub {
	public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
	}

	public void onConfiguringStatus(Core core, ConfiguringState state, String message) {
	}

	public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
	}

	public void onCallEncryptionChanged(Core core, Call call, boolean mediaEncryptionEnabled, String authenticationToken) {
	}

	public void onMessageReceived(Core core, ChatRoom chatRoom, ChatMessage message) {
	}

	public void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info) {
	}
}
