/*
 * Collects the client's discovery answer through setters and serializes it with Gson, each field
 * under its own name; here it is only written, never parsed.
 */
package com.zenteren.fido.uaf.application;

import com.google.gson.Gson;
import com.zenteren.fido.uaf.protocol.Version;

/**
 * The client's answer to discovery: the UAF versions it speaks, its vendor and version, and the
 * authenticators available.
 */
public class DiscoveryData {

	private Version[] supportedUAFVersions;
	private String clientVendor;
	private Version clientVersion;
	private Authenticator[] availableAuthenticators;

	public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
		this.supportedUAFVersions = supportedUAFVersions;
	}

	public void setClientVendor(String clientVendor) {
		this.clientVendor = clientVendor;
	}

	public void setClientVersion(Version clientVersion) {
		this.clientVersion = clientVersion;
	}

	/**
	 * Null leaves the key out of the JSON.
	 */
	public void setAvailableAuthenticators(Authenticator[] availableAuthenticators) {
		this.availableAuthenticators = availableAuthenticators;
	}

	public String toJSON() {
		// A new Gson with default settings on every call; the nested Authenticator and Version
		// objects are written through their fields as well.
		return new Gson().toJson(this);
	}
}
