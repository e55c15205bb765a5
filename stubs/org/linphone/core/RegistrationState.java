// Stand-in for the Linphone SDK enum org.linphone.core.RegistrationState: state of an account's SIP registration.
package org.linphone.core;

public enum RegistrationState {
	None, Progress, Ok, Cleared, Failed
}
