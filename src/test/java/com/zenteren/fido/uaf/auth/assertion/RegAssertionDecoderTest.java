/*
 * Builds a registration assertion signed over its own KRD with a fresh P-256 key and encodes it as
 * TLV. The tests check that RegAssertionDecoder restores the same fields, the same bytes and a
 * verifiable signature. Malformed inputs must end in AuthException via assertRejected: a truncated
 * buffer, a different outer tag, and a KRD without attestation. rawPoint is shared with the
 * signature tests.
 */
package com.zenteren.fido.uaf.auth.assertion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.auth.crypto.CryptoHelper;
import com.zenteren.fido.uaf.auth.crypto.SignatureVerifier;

import org.junit.Test;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

public class RegAssertionDecoderTest {

    /** A surrogate-attested assertion on a fresh P-256 key, its KRD signed raw (UAF_ALG_SIGN 1). */
    static RegAssertion signedAssertion() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair kp = g.generateKeyPair();
        RegAssertion a = new RegAssertion();
        a.setAAID("0012#0001".getBytes("UTF-8"));
        a.setAuthenticatorVersion((short) 1);
        a.setAuthenticationMode((byte) 1);
        a.setSignatureAlgAndEncoding((short) 1);
        a.setPublicKeyAlgAndEncoding((short) 0x100);
        a.setFinalChallenge(new byte[32]);
        a.setKeyId(new byte[] { 7, 7, 7, 7 });
        a.setSignCounter(0);
        a.setRegCounter(5);
        a.setPublicKey(rawPoint((ECPublicKey) kp.getPublic()));
        // Signing comes last, after every field has its value, because the signature covers the
        // bytes that encode_KRD() produces from those fields.
        a.setSignature(CryptoHelper.sign(kp.getPrivate(), a.encode_KRD(), (short) 1));
        return a;
    }

    /**
     * Uncompressed point: a 0x04 byte, then X and Y as 32-byte big-endian numbers, 65 bytes in
     * all.
     */
    public static byte[] rawPoint(ECPublicKey key) {
        byte[] raw = new byte[65];
        raw[0] = 4;
        copy32(key.getW().getAffineX(), raw, 1);
        copy32(key.getW().getAffineY(), raw, 33);
        return raw;
    }

    /**
     * toByteArray may add a leading sign byte, giving 33 bytes, or return fewer than 32. The last
     * n bytes are copied right-aligned, so a 31-byte X lands at off + 1 and the zero already in
     * front pads it.
     */
    private static void copy32(BigInteger v, byte[] out, int off) {
        byte[] b = v.toByteArray();
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, out, off + 32 - n, n);
    }

    @Test
    public void encodedAssertionParsesBackWithItsKrd() throws Exception {
        RegAssertion a = signedAssertion();
        byte[] tlv = a.encode();
        // The two tag bytes 0x01, 0x3E read as tag 0x3E01.
        assertArrayEquals(new byte[] { 0x01, 0x3E }, Arrays.copyOf(tlv, 2)); // tags are little-endian

        RegAssertion back = RegAssertionDecoder.decode(tlv);

        assertTrue(a.equal(back));
        assertArrayEquals(a.encode_KRD(), back.getKRD());
        // Re-encoding the decoded assertion gives back the exact input bytes.
        assertArrayEquals(tlv, back.encode());
    }

    @Test
    public void parsedSignatureVerifiesAndATamperedOneFails() throws Exception {
        byte[] tlv = signedAssertion().encode();
        assertTrue(SignatureVerifier.verifySignature(RegAssertionDecoder.decode(tlv)));

        tlv[40] ^= 1; // a byte of the final challenge, inside the signed KRD
        // The structure is still valid, so decoding succeeds and only verification fails.
        assertFalse(SignatureVerifier.verifySignature(RegAssertionDecoder.decode(tlv)));
    }

    @Test
    public void fullAttestationKeepsCertificatesAndBadInputIsRejected() throws Exception {
        RegAssertion a = signedAssertion();
        a.setAttestationBasicFull(true);
        a.setCertificates(new byte[][] { { 1, 2, 3 }, { 4, 5 } });
        RegAssertion back = RegAssertionDecoder.decode(a.encode());
        assertTrue(back.isAttestationBasicFull());
        assertEquals(2, back.getCertificates().length);
        assertTrue(a.equal(back));
        // The first certificate is no X.509 certificate: verification ends in AuthException.
        assertRejected(() -> SignatureVerifier.verifySignature(back));

        byte[] tlv = signedAssertion().encode();
        // Dropping the last byte leaves fewer bytes than the lengths announce.
        assertRejected(() -> RegAssertionDecoder.decode(Arrays.copyOf(tlv, tlv.length - 1)));
        byte[] otherTag = tlv.clone();
        otherTag[0] = 0x02; // 0x3E02, an authentication assertion
        assertRejected(() -> RegAssertionDecoder.decode(otherTag));
        byte[] krdOnly = signedAssertion().encode_KRD();
        // Outer tag 0x3E01 followed by a little-endian 16-bit length, low byte first; a 300-byte
        // KRD would be written as 0x2C, 0x01.
        byte[] noAttestation = new byte[krdOnly.length + 4];
        noAttestation[0] = 0x01;
        noAttestation[1] = 0x3E;
        noAttestation[2] = (byte) krdOnly.length;
        noAttestation[3] = (byte) (krdOnly.length >> 8);
        System.arraycopy(krdOnly, 0, noAttestation, 4, krdOnly.length);
        assertRejected(() -> RegAssertionDecoder.decode(noAttestation));
    }

    /**
     * Unlike Runnable, this lets the lambdas throw checked exceptions.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Only AuthException passes; any other exception propagates and fails the test.
     */
    static void assertRejected(Call call) throws Exception {
        try {
            call.run();
            fail("expected AuthException");
        } catch (AuthException expected) {
            // rejected as the library reports it
        }
    }
}
