// Stand-in for the Linphone SDK class org.linphone.core.Address.
package org.linphone.core;

/**
 * A parsed SIP address ("Display Name" <sip:user@domain:port;transport=tcp>), made by Factory.createAddress /
 * Core.createAddress.
 */
public class Address implements Cloneable {
	private String scheme = "sip";
	private String displayName;
	private String username;
	private String domain;
	private int port;
	private TransportType transport;

	Address() {
	}

	/** Parses a SIP address; null when the text is not one. */
	static Address parse(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		Address a = new Address();
		int lt = s.indexOf('<');
		if (lt >= 0) {
			int gt = s.indexOf('>', lt);
			if (gt < 0) {
				return null;
			}
			String name = s.substring(0, lt).trim();
			if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
				name = name.substring(1, name.length() - 1);
			}
			a.displayName = name.isEmpty() ? null : name;
			s = s.substring(lt + 1, gt).trim();
		}
		if (s.startsWith("sips:")) {
			a.scheme = "sips";
			s = s.substring(5);
		} else if (s.startsWith("sip:")) {
			s = s.substring(4);
		} else {
			return null;
		}
		String params = "";
		int semi = s.indexOf(';');
		if (semi >= 0) {
			params = s.substring(semi + 1);
			s = s.substring(0, semi);
		}
		int at = s.lastIndexOf('@');
		if (at >= 0) {
			a.username = s.substring(0, at);
			s = s.substring(at + 1);
			if (a.username.isEmpty()) {
				return null;
			}
		}
		int colon = s.lastIndexOf(':');
		if (colon >= 0) {
			try {
				a.port = Integer.parseInt(s.substring(colon + 1));
			} catch (NumberFormatException e) {
				return null;
			}
			s = s.substring(0, colon);
		}
		if (s.isEmpty() || s.contains(" ")) {
			return null;
		}
		a.domain = s;
		// Only the transport parameter is read here, and any other URI parameter or header is
		// dropped, so asStringUriOnly cannot give it back. The SDK's Address keeps such parameters
		// and offers them through its URI-parameter getters.
		for (String p : params.split(";")) {
			if (p.toLowerCase().startsWith("transport=")) {
				String t = p.substring("transport=".length()).toLowerCase();
				for (TransportType tt : TransportType.values()) {
					if (tt.name().toLowerCase().equals(t)) {
						a.transport = tt;
					}
				}
			}
		}
		return a;
	}

	public String asStringUriOnly() {
		StringBuilder sb = new StringBuilder(scheme).append(':');
		if (username != null && !username.isEmpty()) {
			sb.append(username).append('@');
		}
		sb.append(domain);
		if (port > 0) {
			sb.append(':').append(port);
		}
		if (transport != null && transport != TransportType.Udp) {
			sb.append(";transport=").append(transport.name().toLowerCase());
		}
		return sb.toString();
	}

	public String asString() {
		if (displayName == null || displayName.isEmpty()) {
			return asStringUriOnly();
		}
		return "\"" + displayName + "\" <" + asStringUriOnly() + ">";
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

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public TransportType getTransport() {
		return transport == null ? TransportType.Udp : transport;
	}

	public void setTransport(TransportType transport) {
		this.transport = transport;
	}

	/** Same user, domain and port (the display name does not count). */
	public boolean equal(Address other) {
		return other != null && asStringUriOnly().equalsIgnoreCase(other.asStringUriOnly());
	}

	@Override
	public Address clone() {
		try {
			return (Address) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return asString();
	}
}
