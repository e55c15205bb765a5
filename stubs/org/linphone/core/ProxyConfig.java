// Stand-in for the Linphone SDK class org.linphone.core.ProxyConfig.
package org.linphone.core;

/**
 * A SIP account (identity, server, expiry) and the state of its registration, which the Core moves on.
 */
public class ProxyConfig {
	private Core core;
	private Address identityAddress;
	private String serverAddr;
	private String route;
	private String realm;
	private int expires = 3600;
	private boolean registerEnabled = true;
	private RegistrationState state = RegistrationState.None;
	private String errorMessage;
	/** Bumped by each new registration so a late result of an older one is dropped. */
	int registrationSeq;

	ProxyConfig(Core core) {
		this.core = core;
	}

	void setCore(Core core) {
		this.core = core;
	}

	Core getCoreInternal() {
		return core;
	}

	void setState(RegistrationState state, String errorMessage) {
		this.state = state;
		this.errorMessage = errorMessage;
	}

	/** Starts changing the account; done() applies the change. */
	public void edit() {
	}

	/** Applies the changes: an account of the core registers again (or unregisters when registering is off). */
	public int done() {
		if (core != null && core.holds(this)) {
			core.register(this);
		}
		return 0;
	}

	public int setIdentityAddress(Address identityAddress) {
		this.identityAddress = identityAddress == null ? null : identityAddress.clone();
		return 0;
	}

	public Address getIdentityAddress() {
		return identityAddress;
	}

	public int setServerAddr(String serverAddr) {
		if (serverAddr != null && !serverAddr.isEmpty() && Address.parse(serverAddr) == null) {
			return -1;
		}
		this.serverAddr = serverAddr;
		return 0;
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public int setRoute(String route) {
		this.route = route;
		return 0;
	}

	public String getRoute() {
		return route;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	public int getExpires() {
		return expires;
	}

	public void enableRegister(boolean enable) {
		this.registerEnabled = enable;
	}

	public boolean registerEnabled() {
		return registerEnabled;
	}

	public RegistrationState getState() {
		return state;
	}

	/** The reason of the last failed registration, else null. */
	public String getErrorMessage() {
		return errorMessage;
	}

	public String getDomain() {
		return identityAddress == null ? null : identityAddress.getDomain();
	}

	@Override
	public String toString() {
		return "ProxyConfig[identity=" + (identityAddress == null ? null : identityAddress.asStringUriOnly())
				+ ", server=" + serverAddr + ", state=" + state + "]";
	}
}
