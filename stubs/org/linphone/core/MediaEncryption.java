// Stand-in for the Linphone SDK enum org.linphone.core.MediaEncryption: media encryption of a call.
package org.linphone.core;

public enum MediaEncryption {
	None, SRTP, ZRTP, DTLS
}
