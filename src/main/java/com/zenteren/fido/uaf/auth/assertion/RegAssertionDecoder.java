/*
 * Decodes the registration assertion TLV in two passes over nested elements. decode checks the
 * outer tag and then walks its children. The KRD element is stored whole, and its value goes to
 * decodeKRD, which fills the authenticator fields. An attestation element sets the
 * full-or-surrogate flag and goes to decodeAttestation for the signature and certificates. The
 * package-private expect, element and value are the TLV steps that AuthAssertion shares.
 */
package com.zenteren.fido.uaf.auth.assertion;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.metadata.Registry;
import com.zenteren.fido.uaf.util.TLVHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses a TAG_UAFV1_REG_ASSERTION (FIDO UAF Authenticator Commands) back into a RegAssertion,
 * keeping the whole KRD element, tag and length included, as the bytes its signature covers.
 */
public class RegAssertionDecoder {

	private RegAssertionDecoder() {
	}

	public static RegAssertion decode(byte[] tlv) throws AuthException {
		byte[] value = expect(tlv, 0, Registry.Tag_UAFV1_Reg_Assertion, true);
		RegAssertion assertion = new RegAssertion();

		int off = 0;
		while (off < value.length) {
			int tag = TLVHelper.getShortValue(value, off);
			byte[] element = element(value, off);
			if (tag == Registry.Tag_UAFV1_KRD) {
				// Stored whole, header included, before its inner fields are decoded.
				assertion.setKRD(element);
				decodeKRD(assertion, value(element));
			} else if (tag == Registry.Tag_Attestation_Basic_Full || tag == Registry.Tag_Attestation_Basic_Surrogate) {
				// The flag is set before decodeAttestation runs, because that method reads it to
				// decide whether to keep the certificates.
				assertion.setAttestationBasicFull(tag == Registry.Tag_Attestation_Basic_Full);
				decodeAttestation(assertion, value(element));
			}
			off += element.length;
		}
		// The signature comes only from an attestation element, so an assertion without one also
		// fails here.
		if (assertion.getKRD() == null || assertion.getSignature() == null) {
			throw new AuthException("Registration assertion without KRD or attestation");
		}
		return assertion;
	}

	private static void decodeKRD(RegAssertion assertion, byte[] krd) throws AuthException {
		int off = 0;
		while (off < krd.length) {
			int tag = TLVHelper.getShortValue(krd, off);
			byte[] v = value(element(krd, off));
			switch (tag) {
			case Registry.Tag_AAID:
				assertion.setAAID(v);
				break;
			case Registry.Tag_Assertion_Info:
				// Fixed layout: bytes 0-1 are the authenticator version, byte 2 the authentication
				// mode, bytes 3-4 the signature algorithm and bytes 5-6 the public key algorithm.
				if (v.length != 7) {
					throw new AuthException("ASSERTION_INFO is not 7 bytes");
				}
				assertion.setAuthenticatorVersion((short) TLVHelper.getShortValue(v, 0));
				assertion.setAuthenticationMode(v[2]);
				assertion.setSignatureAlgAndEncoding((short) TLVHelper.getShortValue(v, 3));
				assertion.setPublicKeyAlgAndEncoding((short) TLVHelper.getShortValue(v, 5));
				break;
			case Registry.Tag_Final_Challenge:
				assertion.setFinalChallenge(v);
				break;
			case Registry.Tag_KeyId:
				assertion.setKeyId(v);
				break;
			case Registry.Tag_Counters:
				if (v.length != 8) {
					throw new AuthException("COUNTERS is not 8 bytes");
				}
				// Two 4-byte counters: the sign counter at byte 0, the registration counter at
				// byte 4.
				assertion.setSignCounter(TLVHelper.getIntValue(v, 0));
				assertion.setRegCounter(TLVHelper.getIntValue(v, 4));
				break;
			case Registry.Tag_Pub_Key:
				assertion.setPublicKey(v);
				break;
			default:
				// Unknown tags inside KRD are skipped.
				break;
			}
			// 4 + v.length is the whole element length, so off moves to the next element.
			off += 4 + v.length;
		}
	}

	private static void decodeAttestation(RegAssertion assertion, byte[] attestation) throws AuthException {
		List<byte[]> certificates = new ArrayList<byte[]>();
		int off = 0;
		while (off < attestation.length) {
			int tag = TLVHelper.getShortValue(attestation, off);
			byte[] v = value(element(attestation, off));
			if (tag == Registry.Tag_Signature) {
				assertion.setSignature(v);
			} else if (tag == Registry.Tag_Attestation_Cert) {
				certificates.add(v);
			}
			off += 4 + v.length;
		}
		// Certificates collected from a surrogate attestation are dropped; only basic full keeps
		// them, in the order they appeared.
		if (assertion.isAttestationBasicFull()) {
			assertion.setCertificates(certificates.toArray(new byte[0][]));
		}
	}

	/**
	 * The value of the element at off, which must carry tag; whole says it must fill buf.
	 */
	static byte[] expect(byte[] buf, int off, short tag, boolean whole) throws AuthException {
		// getShortValue returns an int, which is compared with the short tag after widening.
		if (buf == null || TLVHelper.getShortValue(buf, off) != tag) {
			throw new AuthException("Expected TLV tag " + Integer.toHexString(tag));
		}
		byte[] element = element(buf, off);
		// With whole set, the element must end exactly at the buffer's end: a 100-byte buffer read
		// at off 0 needs a length field of 96, while a length of 90 gives a 94-byte element and
		// throws.
		if (whole && element.length != buf.length - off) {
			throw new AuthException("TLV length does not match its buffer");
		}
		return value(element);
	}

	/**
	 * The whole element (tag, length and value) starting at off.
	 */
	static byte[] element(byte[] buf, int off) throws AuthException {
		int length = TLVHelper.getShortValue(buf, off + 2);
		// For example, off 0 with length 3 needs at least 7 bytes, and the copy is then bytes 0 to
		// 6.
		if (off + 4 + length > buf.length) {
			throw new AuthException("TLV length runs past its buffer");
		}
		return Arrays.copyOfRange(buf, off, off + 4 + length);
	}

	static byte[] value(byte[] element) {
		// Drops the 4-byte tag and length header, leaving the value.
		return Arrays.copyOfRange(element, 4, element.length);
	}
}
