/*
 * Builds authentication assertion TLVs by hand and signs them through CryptoHelper with each
 * supported algorithm. The tests check that SignatureVerifier accepts them only with the matching
 * public-key encoding and algorithm codes. The tlv, concat and signedData helpers fix the byte
 * layout, so the tamper offsets follow from them. Key derivation, SHA-256 and random generation
 * are checked against fixed expected values.
 */
package com.zenteren.fido.uaf.auth.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenteren.fido.uaf.auth.assertion.AuthAssertion;
import com.zenteren.fido.uaf.auth.assertion.RegAssertionDecoderTest;
import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.util.ByteHelper;
import com.zenteren.fido.uaf.util.TLVHelper;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

public class SignatureVerifierTest {

    /**
     * Tag and length take two bytes each, so the result is 4 bytes longer than the value; a
     * 32-byte value gives 36.
     */
    private static byte[] tlv(int tag, byte[] value) throws AuthException {
        byte[] out = new byte[4 + value.length];
        TLVHelper.setTag((short) tag, out, 0);
        TLVHelper.setLength((short) value.length, out, 2);
        TLVHelper.setValue(value, out, 4);
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static byte[] signedData() throws Exception {
        // Outer tag 0x3E04 wraps a 13-byte tag holding the 9 AAID bytes and a 36-byte tag holding
        // 32 zero bytes: 4 + 13 + 36 = 53 bytes.
        return tlv(0x3E04, concat(tlv(0x2E0B, "0012#0001".getBytes("UTF-8")), tlv(0x2E0A, new byte[32])));
    }

    /** An authentication assertion TLV signed with key in the encoding of alg. */
    private static byte[] authAssertion(byte[] signedData, PrivateKey key, short alg) throws Exception {
        // The key goes through its encoded form and back, so getPrivateKeyfromBytes for this
        // algorithm is exercised before signing.
        PrivateKey restored = CryptoHelper.getPrivateKeyfromBytes(key.getEncoded(), alg);
        byte[] signature = CryptoHelper.sign(restored, signedData, alg);
        // Outer tag 0x3E02 wraps the signed data, followed by a signature tag.
        return tlv(0x3E02, concat(signedData, tlv(0x2E06, signature)));
    }

    private static KeyPair ecKey(String curve) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec(curve));
        return g.generateKeyPair();
    }

    @Test
    public void authAssertionSignatureVerifiesAndATamperedOneFails() throws Exception {
        KeyPair kp = ecKey("secp256r1");
        byte[] tlv = authAssertion(signedData(), kp.getPrivate(), (short) 2);
        byte[] pub = kp.getPublic().getEncoded();

        // The public key is in its standard encoded form here, paired with encoding 0x101 and
        // algorithm 2.
        assertTrue(SignatureVerifier.verifySignature(AuthAssertion.decode(tlv), pub, (short) 0x101, (short) 2));

        // The outer header is bytes 0 to 3, the signed-data header 4 to 7, the AAID header 8 to 11
        // and its text 12 to 20, so byte 20 is the last AAID character.
        tlv[20] ^= 1; // inside SIGNED_DATA
        assertFalse(SignatureVerifier.verifySignature(AuthAssertion.decode(tlv), pub, (short) 0x101, (short) 2));
    }

    @Test
    public void eachEncodingVerifiesItsOwnSignatures() throws Exception {
        KeyPair ec = ecKey("secp256r1");
        byte[] rawEc = RegAssertionDecoderTest.rawPoint((ECPublicKey) ec.getPublic());
        byte[] tlv = authAssertion(signedData(), ec.getPrivate(), (short) 1);
        // Algorithm 1 gives a raw 64-byte signature, two 32-byte halves for this curve.
        assertEquals(64, AuthAssertion.decode(tlv).getSignature().length);
        assertTrue(SignatureVerifier.verifySignature(AuthAssertion.decode(tlv), rawEc, (short) 0x100, (short) 1));

        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair rsa = g.generateKeyPair();
        RSAPublicKey rsaPub = (RSAPublicKey) rsa.getPublic();
        // A 2048-bit modulus has its top bit set, so toByteArray returns 257 bytes with a leading
        // zero. The last 256 bytes are kept, and the exponent bytes follow them to form the raw
        // key.
        byte[] n = rsaPub.getModulus().toByteArray();
        byte[] rawRsa = concat(Arrays.copyOfRange(n, n.length - 256, n.length), rsaPub.getPublicExponent().toByteArray());
        tlv = authAssertion(signedData(), rsa.getPrivate(), (short) 3);
        assertEquals(256, AuthAssertion.decode(tlv).getSignature().length);
        assertTrue(SignatureVerifier.verifySignature(AuthAssertion.decode(tlv), rawRsa, (short) 0x102, (short) 3));
        tlv = authAssertion(signedData(), rsa.getPrivate(), (short) 4);
        assertEquals(0x04, AuthAssertion.decode(tlv).getSignature()[0]); // DER OCTET STRING
        assertTrue(SignatureVerifier.verifySignature(AuthAssertion.decode(tlv), rsaPub.getEncoded(), (short) 0x103, (short) 4));

        // A signature of one algorithm does not pass for another key.
        assertFalse(SignatureVerifier.verifySignature(AuthAssertion.decode(authAssertion(signedData(), ecKey("secp256r1").getPrivate(), (short) 1)),
                rawEc, (short) 0x100, (short) 1));
        // Any valid assertion serves here: algorithm 9 and encoding 0x104 are refused, as is
        // algorithm 0 when restoring a private key.
        byte[] any = authAssertion(signedData(), ec.getPrivate(), (short) 2);
        assertAuthException(() -> SignatureVerifier.verifySignature(AuthAssertion.decode(any), rawEc, (short) 0x100, (short) 9));
        assertAuthException(() -> SignatureVerifier.verifySignature(AuthAssertion.decode(any), rawEc, (short) 0x104, (short) 2));
        assertAuthException(() -> CryptoHelper.getPrivateKeyfromBytes(ec.getPrivate().getEncoded(), (short) 0));
    }

    @Test
    public void secp256k1KeysEndWhereTheHiddenCurveNameAndOidsSendThem() throws Exception {
        // The key is generated on secp256k1 through the SC provider, and its signature is checked
        // with SECP256K1 directly rather than through SignatureVerifier.
        KeyPairGenerator g = KeyPairGenerator.getInstance("ECDSA", "SC");
        g.initialize(new ECGenParameterSpec("secp256k1"));
        KeyPair k1 = g.generateKeyPair();
        byte[] data = signedData();
        // Algorithm 5 signs raw, giving 64 bytes, so the signature is converted to DER before
        // SECP256K1.verify.
        byte[] raw = CryptoHelper.sign(CryptoHelper.getPrivateKeyfromBytes(k1.getPrivate().getEncoded(), (short) 5), data, (short) 5);
        assertEquals(64, raw.length);
        assertTrue(SECP256K1.verify(data, SECP256K1.getDEREncodedSignature(raw), k1.getPublic()));

        // getRawPublicKey compares the key's OIDs with hidden values: no match on this host.
        assertAuthException(() -> CryptoHelper.getPublicKeyfromBytes(k1.getPublic().getEncoded(), (short) 0x101, (short) 6));
        // getPublicKeyfromRaw looks the curve up under a hidden name: none is found on this host.
        byte[] point = RegAssertionDecoderTest.rawPoint((ECPublicKey) k1.getPublic());
        // The failure surfaces as NullPointerException rather than AuthException, so
        // assertAuthException cannot be used here.
        try {
            CryptoHelper.getPublicKeyfromBytes(point, (short) 0x100, (short) 5);
            fail("expected the curve lookup to fail");
        } catch (NullPointerException expected) {
            // ECNamedCurveTable gives no parameters for the hidden name
        }
    }

    @Test
    public void keyDerivationAndHashMatchPublishedVectors() throws Exception {
        // RFC 6070, PBKDF2-HMAC-SHA1 "password"/"salt", 4096 iterations, 20 bytes
        assertEquals("4B007901B765489ABEAD49D926F721D065A429C1",
                ByteHelper.byteArrayToHexString(PBKDF2.generateKey("password".toCharArray(), "salt".getBytes("UTF-8"), 4096, 20)));
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
                ByteHelper.byteArrayToHexString(CryptoHelper.hashWithSHA256("abc".getBytes("UTF-8"))));
        assertAuthException(() -> CryptoHelper.hashWithSHA256(null));
        byte[] random = new byte[16];
        CryptoHelper.generateRandom(random);
        // Sixteen random bytes being all zero has a chance of 2 to the power -128, so this fails
        // only if nothing was written.
        assertFalse(Arrays.equals(new byte[16], random));
    }

    interface Call {
        void run() throws Exception;
    }

    private static void assertAuthException(Call call) throws Exception {
        try {
            call.run();
            fail("expected AuthException");
        } catch (AuthException expected) {
            // rejected as the library reports it
        }
    }
}
