/*
 * A write-only holder filled through its setters and read only when Gson serialises the
 * registration response.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * One registration assertion of a registration response: its scheme and the base64url assertion.
 */
public class AuthenticatorRegistrationAssertion {

	private String assertionScheme;
	private String assertion;

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}
}
