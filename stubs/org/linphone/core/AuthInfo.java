// Stand-in for the Linphone SDK class org.linphone.core.AuthInfo: the credentials of a SIP account.
package org.linphone.core;

public class AuthInfo {
	private String username;
	private String userid;
	private String password;
	private String ha1;
	private String realm;
	private String domain;

	AuthInfo(String username, String userid, String password, String ha1, String realm, String domain) {
		this.username = username;
		this.userid = userid;
		this.password = password;
		this.ha1 = ha1;
		this.realm = realm;
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHa1() {
		return ha1;
	}

	public void setHa1(String ha1) {
		this.ha1 = ha1;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/** A password or a ha1 hash is set. */
	boolean hasSecret() {
		return (password != null && !password.isEmpty()) || (ha1 != null && !ha1.isEmpty());
	}

	@Override
	public String toString() {
		return "AuthInfo[username=" + username + ", domain=" + domain + ", realm=" + realm + "]";
	}
}
