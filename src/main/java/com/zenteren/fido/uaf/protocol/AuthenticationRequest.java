/*
 * Gson binding target for an authentication request. Fields are filled by reflection and stay null
 * when absent from the JSON; only getters are offered.
 */
package com.zenteren.fido.uaf.protocol;

import java.util.List;

/**
 * A UAF authentication request ({header, challenge, transaction, policy}).
 */
public class AuthenticationRequest {

	private OperationHeader header;
	private String challenge;
	private List<Transaction> transaction;
	private Policy policy;

	public OperationHeader getHeader() {
		return header;
	}

	public String getChallenge() {
		return challenge;
	}

	/**
	 * Null when the request asks for no transaction confirmation.
	 */
	public List<Transaction> getTransaction() {
		return transaction;
	}

	public Policy getPolicy() {
		return policy;
	}
}
