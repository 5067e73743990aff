/*
 * Filled by the setters and addAssertion, then serialised by toJSON.
 */
package com.zenteren.fido.uaf.protocol;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A UAF registration response ({header, fcParams, assertions}).
 */
public class RegistrationResponse {

	private OperationHeader header;
	private String fcParams;
	/**
	 * Initialised empty, so addAssertion works at once and a response without assertions
	 * serialises them as [].
	 */
	private List<AuthenticatorRegistrationAssertion> assertions = new ArrayList<AuthenticatorRegistrationAssertion>();

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	public void setFcParams(String fcParams) {
		this.fcParams = fcParams;
	}

	public void addAssertion(AuthenticatorRegistrationAssertion assertion) {
		assertions.add(assertion);
	}

	/**
	 * The UAF protocol message: a JSON array holding this one response.
	 */
	public String toJSON() {
		// The one-element array yields the top-level JSON array form, [{...}], instead of a bare
		// object.
		return new Gson().toJson(new RegistrationResponse[] { this });
	}
}
