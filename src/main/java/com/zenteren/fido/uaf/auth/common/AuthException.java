/*
 * A checked exception with an optional message, thrown by the TLV decoders and crypto helpers and
 * used to wrap library exceptions.
 */
package com.zenteren.fido.uaf.auth.common;

/**
 * Raised by the authenticator-side TLV, key and signature code when a value is missing, malformed
 * or rejected by the crypto library.
 */
public class AuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthException() {
		super();
	}

	public AuthException(String message) {
		super(message);
	}
}
