/*
 * Each inner array of accepted is one set whose criteria must all be met, each by a different
 * authenticator. Any entry of disallowed excludes every authenticator it matches.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * A UAF policy: the acceptable combinations of authenticators and the disallowed ones.
 */
public class Policy {

	private MatchCriteria[][] accepted;
	private MatchCriteria[] disallowed;

	public MatchCriteria[][] getAccepted() {
		return accepted;
	}

	public MatchCriteria[] getDisallowed() {
		return disallowed;
	}
}
