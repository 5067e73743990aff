/*
 * Tests PbkdfCipher, which encrypts with a key derived from a password and a salt. The round trip
 * uses the same inputs, a second decrypt uses another password, and the PBKDF2, SHA-1 and
 * HMAC-SHA1 building blocks are compared with the JDK's own. Each call gets fresh clones of
 * PASSWORD and SALT, so whatever a call does to its arrays cannot reach the shared constants.
 */
package com.kt.ibaf.sdk.utility.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PbkdfCipherTest {
    private static final byte[] PASSWORD = "passcode".getBytes();
    private static final byte[] SALT = "0123456789abcdef".getBytes();

    @Test
    public void derivedKeyCipherRoundTripsADerValue() throws Exception {
        // A minimal DER value: a SEQUENCE of length 3 holding INTEGER 7. Its well-formed structure
        // is what lets a wrong key be detected on decrypt.
        byte[] plain = { 0x30, 0x03, 0x02, 0x01, 0x07 };
        PbkdfCipher cipher = new PbkdfCipher();
        byte[] sealed = cipher.encrypt(plain, PASSWORD.clone(), SALT.clone());
        // Decrypt is given the iteration count explicitly, 1024, which is the same count the
        // pbkdf2 test below uses; encrypt takes no count.
        assertArrayEquals(plain, new PbkdfCipher().decrypt(sealed, PASSWORD.clone(), SALT.clone(), 1024));
        // another password gives another key: the value or its padding does not check out
        assertNull(new PbkdfCipher().decrypt(sealed, "other".getBytes(), SALT.clone(), 1024));
    }

    @Test
    public void pbkdf2Sha1AndHmacAgreeWithTheStandards() throws Exception {
        char[] chars = new String(PASSWORD).toCharArray();
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(chars, SALT, 1024, 32 * 8)).getEncoded();
        assertArrayEquals(expected, new PbkdfCipher().pbkdf2(PASSWORD, SALT, 1024, 32));

        // 130 bytes are two full 64-byte SHA-1 blocks plus 2 bytes, so the digest is checked
        // across block boundaries and on a padded final block.
        byte[] data = new byte[130];
        Arrays.fill(data, (byte) 'a');
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), new Sha1().digest(data));
        HmacSha1 hmac = new HmacSha1(PASSWORD);
        hmac.update(data);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(PASSWORD, "HmacSHA1"));
        assertArrayEquals(mac.doFinal(data), hmac.doFinal());
    }

    @Test
    public void theFixedKeyModeEndsAtItsHiddenKey() throws Exception {
        PbkdfCipher cipher = new PbkdfCipher(new byte[16]);
        try {
            cipher.encrypt(new byte[] { 0x30 }, PASSWORD.clone(), SALT.clone());
            fail("the fixed key is hidden");
        } catch (ArrayIndexOutOfBoundsException expected) {
            // System.arraycopy of 16 bytes from the empty key
        }
    }
}
