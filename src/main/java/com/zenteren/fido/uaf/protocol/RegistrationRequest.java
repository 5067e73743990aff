/*
 * Gson binding target. RegReq checks the username and policy after the base class has checked op
 * and challenge.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * A UAF registration request ({header, challenge, username, policy}).
 */
public class RegistrationRequest {

	private OperationHeader header;
	private String challenge;
	private String username;
	private Policy policy;

	public OperationHeader getHeader() {
		return header;
	}

	public String getChallenge() {
		return challenge;
	}

	public String getUsername() {
		return username;
	}

	public Policy getPolicy() {
		return policy;
	}
}
