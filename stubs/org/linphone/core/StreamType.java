// Stand-in for the Linphone SDK enum org.linphone.core.StreamType: kind of media stream of a call.
package org.linphone.core;

public enum StreamType {
	Audio, Video, Text, Unknown
}
