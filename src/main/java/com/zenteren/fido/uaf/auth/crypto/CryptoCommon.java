/*
 * Verifies a UAF signature for each signing algorithm after first putting the signature in the
 * form the verifier takes. P-256 and RSA-PSS go through the Signature set up by
 * CryptoHelper.signature; secp256k1 goes through SECP256K1.verify. A signature that does not match
 * returns false, while failures are thrown.
 */
package com.zenteren.fido.uaf.auth.crypto;

import com.zenteren.fido.uaf.auth.common.AuthException;

import java.security.PublicKey;
import java.security.Signature;

/**
 * Signature checks for each UAF_ALG_SIGN_* encoding. Each returns the verifier's result; input
 * the verifier cannot use (a bad key, a malformed signature) throws AuthException.
 */
public class CryptoCommon {

	public static boolean verify_SECP256R1_ECDSA_SHA256_RAW_Signature(byte[] signedData, byte[] signature, PublicKey key)
			throws AuthException {
		// The Java ECDSA verifier takes DER, so the raw r||s signature is converted by
		// SECP256K1.getDEREncodedSignature first, the same step the secp256k1 raw check uses.
		return verify("SHA256withECDSA", signedData, SECP256K1.getDEREncodedSignature(signature), key);
	}

	public static boolean verify_SECP256R1_ECDSA_SHA256_DER_Signature(byte[] signedData, byte[] signature, PublicKey key)
			throws AuthException {
		return verify("SHA256withECDSA", signedData, signature, key);
	}

	public static boolean verify_RSASSA_PSS_SHA256_RAW_Signature(byte[] signedData, byte[] signature, PublicKey key)
			throws AuthException {
		// A null algorithm selects RSASSA-PSS with the UAF parameters.
		return verify(null, signedData, signature, key);
	}

	public static boolean verify_RSASSA_PSS_SHA256_DER_Signature(byte[] signedData, byte[] signature, PublicKey key)
			throws AuthException {
		// The DER form is an OCTET STRING around the bare signature, so it is unwrapped first;
		// CryptoHelper.sign builds this wrapping.
		return verify(null, signedData, CryptoHelper.unwrapOctetString(signature), key);
	}

	public static boolean verify_SECP256K1_ECDSA_SHA256_RAW_Signature(byte[] signedData, byte[] signature, PublicKey key)
			throws AuthException {
		return SECP256K1.verify(signedData, SECP256K1.getDEREncodedSignature(signature), key);
	}

	public static boolean verify_SECP256K1_ECDSA_SHA256_DER_Signature(byte[] signedData, byte[] signature, PublicKey key)
			throws AuthException {
		return SECP256K1.verify(signedData, signature, key);
	}

	private static boolean verify(String algorithm, byte[] signedData, byte[] signature, PublicKey key)
			throws AuthException {
		// Checked before the try, so a missing input reports its own message rather than a library
		// exception.
		if (signedData == null || signature == null || key == null) {
			throw new AuthException("Missing signed data, signature or key");
		}
		try {
			Signature verifier = CryptoHelper.signature(algorithm);
			verifier.initVerify(key);
			verifier.update(signedData);
			return verifier.verify(signature);
		} catch (Exception e) {
			throw new AuthException("Signature verification failed: " + e);
		}
	}
}
