/*
 * Splits an authentication assertion into its signed block and its signature, using the TLV
 * helpers of RegAssertionDecoder. decode first checks that the outer element fills the whole
 * input. It then walks the child elements, keeping the signed-data element whole and only the
 * value of the signature.
 */
package com.zenteren.fido.uaf.auth.assertion;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.metadata.Registry;
import com.zenteren.fido.uaf.util.TLVHelper;

/**
 * A TAG_UAFV1_AUTH_ASSERTION: the SIGNED_DATA element (AAID, assertion info, nonce, final
 * challenge, transaction hash, keyID, counter) and the signature over it.
 */
public class AuthAssertion {

	private byte[] signedData;
	private byte[] signature;

	/**
	 * Parses the TLV bytes of an authentication assertion (the base64url-decoded assertion).
	 */
	public static AuthAssertion decode(byte[] tlv) throws AuthException {
		byte[] value = RegAssertionDecoder.expect(tlv, 0, Registry.Tag_UAFV1_Auth_Assertion, true);
		AuthAssertion assertion = new AuthAssertion();
		int off = 0;
		while (off < value.length) {
			// Tags other than the two below are skipped; a repeated tag overwrites the earlier
			// one.
			int tag = TLVHelper.getShortValue(value, off);
			byte[] element = RegAssertionDecoder.element(value, off);
			if (tag == Registry.Tag_UAFV1_Signed_Data) {
				assertion.signedData = element;
			} else if (tag == Registry.Tag_Signature) {
				assertion.signature = RegAssertionDecoder.value(element);
			}
			// Moving by the whole element length, 4 header bytes plus the value, lands on the next
			// element's tag.
			off += element.length;
		}
		// Empty contents also end here, since the loop never runs.
		if (assertion.signedData == null || assertion.signature == null) {
			throw new AuthException("Authentication assertion without signed data or signature");
		}
		return assertion;
	}

	/**
	 * The whole SIGNED_DATA element, tag and length included: the bytes the signature covers.
	 */
	public byte[] getSignedData() {
		return signedData;
	}

	public byte[] getSignature() {
		return signature;
	}
}
