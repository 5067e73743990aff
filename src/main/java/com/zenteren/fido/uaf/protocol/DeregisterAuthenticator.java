/*
 * Bound by Gson; DeregReq refuses any entry whose aaid or keyID is null.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * One key to deregister ({aaid, keyID}).
 */
public class DeregisterAuthenticator {

	private String aaid;
	private String keyID;

	public String getAAID() {
		return aaid;
	}

	public String getKeyID() {
		return keyID;
	}
}
