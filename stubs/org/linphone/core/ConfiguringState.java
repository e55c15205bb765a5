// Stand-in for the Linphone SDK enum org.linphone.core.ConfiguringState: result of remote provisioning.
package org.linphone.core;

public enum ConfiguringState {
	Successful, Failed, Skipped
}
