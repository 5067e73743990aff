/*
 * Gson binding target; DeregReq checks that op is Dereg and that authenticators is present before
 * using it.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * A UAF deregistration request ({header, authenticators}).
 */
public class DeregistrationRequest {

	private OperationHeader header;
	private DeregisterAuthenticator[] authenticators;

	public OperationHeader getHeader() {
		return header;
	}

	public DeregisterAuthenticator[] getAuthenticators() {
		return authenticators;
	}
}
