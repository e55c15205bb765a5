// Stand-in for the Linphone SDK enum org.linphone.core.TransportType: SIP transport of an address.
package org.linphone.core;

public enum TransportType {
	Udp, Tcp, Tls, Dtls
}
