/*
 * Built by the client through the setters and addAssertion, then written by toJSON as the message
 * sent back.
 */
package com.zenteren.fido.uaf.protocol;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A UAF authentication response ({header, fcParams, assertions}).
 */
public class AuthenticationResponse {

	private OperationHeader header;
	private String fcParams;
	/**
	 * Starts empty, so addAssertion never meets null and a response without assertions serialises
	 * its assertions as an empty array.
	 */
	private List<AuthenticatorSignAssertion> assertions = new ArrayList<AuthenticatorSignAssertion>();

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	public void setFcParams(String fcParams) {
		this.fcParams = fcParams;
	}

	public void addAssertion(AuthenticatorSignAssertion assertion) {
		assertions.add(assertion);
	}

	/**
	 * The UAF protocol message: a JSON array holding this one response.
	 */
	public String toJSON() {
		// Wrapping in a one-element array gives the top-level array form, [{...}], instead of a
		// bare object.
		return new Gson().toJson(new AuthenticationResponse[] { this });
	}
}
