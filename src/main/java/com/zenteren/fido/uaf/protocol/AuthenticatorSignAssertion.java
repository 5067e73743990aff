/*
 * A write-only holder filled through its setters and read only when Gson serialises the
 * authentication response.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * One signed assertion of an authentication response: its scheme and the base64url assertion.
 */
public class AuthenticatorSignAssertion {

	private String assertionScheme;
	private String assertion;

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}
}
