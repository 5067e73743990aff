/*
 * Derives a key from a password and a salt with PBKDF2-HMAC-SHA1 and reports any provider or
 * argument error as AuthException.
 */
package com.zenteren.fido.uaf.auth.crypto;

import com.zenteren.fido.uaf.auth.common.AuthException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 with HMAC-SHA1 (RFC 2898), the key that wraps the authenticator's key handles.
 */
public class PBKDF2 {

	/**
	 * @param keyLength the key length in bytes (32 for an AES-256 key)
	 */
	public static byte[] generateKey(char[] password, byte[] salt, int iterations, int keyLength)
			throws AuthException {
		try {
			// PBEKeySpec takes bits: a keyLength of 32 gives 256 bits and a 32-byte result. A zero
			// or negative length or iteration count makes PBEKeySpec throw, which ends in
			// AuthException.
			PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, keyLength * 8);
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		} catch (Exception e) {
			throw new AuthException("PBKDF2 failed: " + e);
		}
	}
}
