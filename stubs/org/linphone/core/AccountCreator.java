// Stand-in for the Linphone SDK class org.linphone.core.AccountCreator.
package org.linphone.core;

/**
 * Asks whether an account exists. With no account server here, an account exists when the core holds one with
 * that username and domain.
 */
public class AccountCreator {
	public enum Status {
		RequestOk, RequestFailed, MissingArguments, AccountExist, AccountNotExist
	}

	private final Core core;
	private String username;
	private String domain;
	private String phoneNumber;

	AccountCreator(Core core) {
		this.core = core;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/** The number is kept with its country calling code in front (when given). */
	public void setPhoneNumber(String phoneNumber, String countryCode) {
		this.phoneNumber = (countryCode == null || countryCode.isEmpty() ? "" : "+" + countryCode) + phoneNumber;
	}

	public Status isAccountExist() {
		String user = username != null ? username : phoneNumber;
		if (user == null || user.isEmpty()) {
			return Status.MissingArguments;
		}
		for (ProxyConfig pc : core.getProxyConfigList()) {
			Address identity = pc.getIdentityAddress();
			if (identity != null && user.equals(identity.getUsername())
					&& (domain == null || domain.equalsIgnoreCase(identity.getDomain()))) {
				return Status.AccountExist;
			}
		}
		return Status.AccountNotExist;
	}
}
