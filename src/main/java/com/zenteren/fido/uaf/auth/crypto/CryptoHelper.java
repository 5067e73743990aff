/*
 * Builds and uses keys and signatures in the UAF encodings and reports every provider failure as
 * AuthException. Private keys come from PKCS#8 bytes. Public keys come from the raw or DER
 * encodings that a registration assertion carries. sign produces the encoding that CryptoCommon's
 * matching verify method expects. signature supplies the Signature objects for both, including the
 * PSS name fallback and parameters. secp256k1 keys and signatures are handed to SECP256K1.
 */
package com.zenteren.fido.uaf.auth.crypto;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.metadata.Registry;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.DEROctetString;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Hashing, random bytes, keys and signatures in the encodings of the FIDO UAF registry
 * (UAF_ALG_SIGN_* 1..6 and UAF_ALG_KEY_* 0x100..0x103). secp256k1 goes through SECP256K1.
 */
public class CryptoHelper {

	/** The RSASSA-PSS parameters UAF uses: SHA-256, MGF1 with SHA-256, 32-byte salt. */
	static final PSSParameterSpec PSS_SHA256 =
			new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);

	public static byte[] hashWithSHA256(byte[] data) throws AuthException {
		if (data == null) {
			throw new AuthException("No data to hash");
		}
		try {
			// The result is always 32 bytes; a new MessageDigest per call means no digest state is
			// shared between calls.
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (Exception e) {
			throw new AuthException("SHA-256 failed: " + e);
		}
	}

	public static void generateRandom(byte[] out) {
		// Fills out in place; a zero-length array is left unchanged.
		new SecureRandom().nextBytes(out);
	}

	/**
	 * Rebuilds a PKCS#8-encoded private key for the signature algorithm alg.
	 */
	public static PrivateKey getPrivateKeyfromBytes(byte[] encoded, short alg) throws AuthException {
		// Both encodings of one curve share one key type; the encoding matters only when signing.
		switch (alg) {
		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw:
		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER:
			return SECP256K1.getPrivateKey(encoded);
		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw:
		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER:
			// "EC" covers P-256 here, because the curve is named inside the PKCS#8 bytes
			// themselves.
			return privateKey("EC", encoded);
		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw:
		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_DER:
			return privateKey("RSA", encoded);
		default:
			throw new AuthException("Unknown signature algorithm: " + alg);
		}
	}

	/**
	 * Signs data and returns the signature in the encoding of alg: raw r||s (64 bytes) or DER
	 * for ECDSA; the bare signature or a DER OCTET STRING holding it for RSASSA-PSS.
	 */
	public static byte[] sign(PrivateKey key, byte[] data, short alg) throws AuthException {
		switch (alg) {
		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw:
			// Java's ECDSA produces DER, so SECP256K1's converter cuts the 64-byte raw form out of
			// it.
			return SECP256K1.getRawSignature(sign("SHA256withECDSA", key, data));
		case Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER:
			return sign("SHA256withECDSA", key, data);
		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw:
			return sign(null, key, data);
		case Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_DER:
			try {
				// Wraps the PSS signature in an OCTET STRING, the form that unwrapOctetString
				// removes when verifying.
				return new DEROctetString(sign(null, key, data)).getEncoded();
			} catch (Exception e) {
				throw new AuthException("Signature encoding failed: " + e);
			}
		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw:
			return SECP256K1.getRawSignature(SECP256K1.sign(data, key));
		case Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER:
			return SECP256K1.sign(data, key);
		default:
			throw new AuthException("Unknown signature algorithm: " + alg);
		}
	}

	/**
	 * Decodes a public key in the encoding keyAlg; the curve of an EC key follows sigAlg.
	 */
	public static PublicKey getPublicKeyfromBytes(byte[] pub, short keyAlg, short sigAlg) throws AuthException {
		if (pub == null) {
			throw new AuthException("No public key");
		}
		// keyAlg names only the byte layout, so the curve comes from the signature algorithm: a
		// secp256k1 signature algorithm selects the secp256k1 decoder, and anything else selects
		// P-256.
		boolean k1 = sigAlg == Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw
				|| sigAlg == Registry.UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER;
		try {
			switch (keyAlg) {
			case Registry.UAF_Alg_Key_ECC_X962_Raw:
				if (k1) {
					return SECP256K1.getPublicKeyfromRaw(pub);
				}
				// An uncompressed point is 0x04 followed by 32 bytes of x and 32 bytes of y, 65
				// bytes in all; compressed points are rejected.
				if (pub.length != 65 || pub[0] != 0x04) {
					throw new AuthException("Not an uncompressed P-256 point");
				}
				// The P-256 domain parameters come from the provider by curve name, so no curve
				// constants are kept here.
				AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
				params.init(new ECGenParameterSpec("secp256r1"));
				// BigInteger with signum 1 reads the bytes as unsigned, so a high first bit does
				// not make a coordinate negative.
				ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(pub, 1, 33)),
						new BigInteger(1, Arrays.copyOfRange(pub, 33, 65)));
				return KeyFactory.getInstance("EC").generatePublic(
						new ECPublicKeySpec(w, params.getParameterSpec(ECParameterSpec.class)));
			case Registry.UAF_Alg_Key_ECC_X962_DER:
				if (k1) {
					return SECP256K1.getPublicKeyfromRaw(SECP256K1.getRawPublicKey(pub));
				}
				// The DER form is a SubjectPublicKeyInfo, which names its curve itself.
				return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(pub));
			case Registry.UAF_Alg_Key_RSA_2048_PSS_Raw:
				// 256 bytes of modulus n, then the exponent e, both big-endian.
				if (pub.length <= 256) {
					// Exactly 256 bytes would leave no exponent. For example, 259 bytes give a
					// 256-byte modulus and the 3-byte exponent 01 00 01, which is 65537.
					throw new AuthException("RSA key too short");
				}
				return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
						new BigInteger(1, Arrays.copyOfRange(pub, 0, 256)),
						new BigInteger(1, Arrays.copyOfRange(pub, 256, pub.length))));
			case Registry.UAF_Alg_Key_RSA_2048_PSS_DER:
				return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pub));
			default:
				throw new AuthException("Unknown key encoding: " + keyAlg);
			}
		} catch (AuthException e) {
			throw e;
		} catch (java.security.GeneralSecurityException e) {
			throw new AuthException("Public key decoding failed: " + e);
		}
	}

	public static X509Certificate getX509Certificate(byte[] der) throws AuthException {
		if (der == null) {
			throw new AuthException("No certificate");
		}
		X509Certificate certificate = null;
		try {
			// The cast is inside the try, so any exception, a wrong certificate type included,
			// leaves certificate null.
			certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
		} catch (Exception e) {
			// reported below
		}
		// Some providers give null rather than an exception for bytes that hold no certificate.
		if (certificate == null) {
			throw new AuthException("Certificate decoding failed");
		}
		return certificate;
	}

	/**
	 * The bare RSASSA-PSS signature inside a DER OCTET STRING.
	 */
	static byte[] unwrapOctetString(byte[] der) throws AuthException {
		try {
			// Parses the bytes as ASN.1; anything that is not an OCTET STRING throws and is
			// rewrapped.
			return ASN1OctetString.getInstance(der).getOctets();
		} catch (Exception e) {
			throw new AuthException("Not a DER OCTET STRING: " + e);
		}
	}

	/**
	 * A Signature for algorithm, or for RSASSA-PSS with the UAF parameters when algorithm is null.
	 */
	static Signature signature(String algorithm) throws java.security.GeneralSecurityException {
		if (algorithm != null) {
			return Signature.getInstance(algorithm);
		}
		Signature sig;
		try {
			// Providers name PSS differently: this name is tried first, and "RSASSA-PSS" is the
			// fallback when it is missing.
			sig = Signature.getInstance("SHA256withRSA/PSS");
		} catch (java.security.NoSuchAlgorithmException e) {
			sig = Signature.getInstance("RSASSA-PSS");
		}
		// The parameters are set here, before the caller's initSign or initVerify, so signing and
		// verifying both use SHA-256, MGF1 with SHA-256 and a 32-byte salt.
		sig.setParameter(PSS_SHA256);
		return sig;
	}

	private static byte[] sign(String algorithm, PrivateKey key, byte[] data) throws AuthException {
		try {
			// Each call builds its own Signature, so no signer is shared between calls.
			Signature sig = signature(algorithm);
			sig.initSign(key);
			sig.update(data);
			return sig.sign();
		} catch (Exception e) {
			throw new AuthException("Signing failed: " + e);
		}
	}

	private static PrivateKey privateKey(String algorithm, byte[] encoded) throws AuthException {
		try {
			// EC and RSA private keys both use PKCS#8; any failure, null bytes included, becomes
			// AuthException.
			return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(encoded));
		} catch (Exception e) {
			throw new AuthException("Private key decoding failed: " + e);
		}
	}
}
