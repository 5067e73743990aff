/*
 * Robolectric tests of the shared storage and crypto helpers. SecurePrefs keeps plain strings
 * across instances on the same context. The tests also check how its secure path, AesCipher and
 * the device id from SdkSession behave when the cipher names they use find no algorithm on this
 * host. NetworkUtil.bytesToHex is checked for zero padding.
 */
package com.kt.ibaf.sdk.shared.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.security.NoSuchAlgorithmException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePrefsTest {

    @Test
    public void plainValuesComeBackAndSecureOnesEndAtTheHiddenCipherName() throws Exception {
        SecurePrefs prefs = new SecurePrefs(RuntimeEnvironment.getApplication());
        prefs.putPlain("appId", "ktmyr");
        // A second instance reads the value back, so it lives in the context's preferences rather
        // than in the object.
        assertEquals("ktmyr", new SecurePrefs(RuntimeEnvironment.getApplication()).getPlain("appId", null));

        // the cipher's name is hidden: nothing is stored, the default comes back
        prefs.putSecure(SecurePrefs.DEVICE_ID_PREF, "secret");
        assertNull(prefs.getSecure(SecurePrefs.DEVICE_ID_PREF, null));

        // so the device id is made anew for each process, and kept for this one
        String deviceId = SdkSession.getInstance().getDeviceId(RuntimeEnvironment.getApplication());
        assertNotNull(deviceId);
        // The same session object returns the same id on a second call, even though nothing could
        // be stored securely.
        assertEquals(deviceId, SdkSession.getInstance().getDeviceId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void hexKeepsTwoDigitsForEveryByte() {
        // Each byte becomes exactly two lowercase digits: 0 gives "00", 0x80 (negative as a Java
        // byte) gives "80", and 0x0f keeps its leading zero as "0f".
        assertEquals("00800f", NetworkUtil.bytesToHex(new byte[] { 0, (byte) 0x80, 0x0f }));
        assertEquals("ff", NetworkUtil.bytesToHex(new byte[] { (byte) 0xff }));
    }

    @Test
    public void aesEndsAtItsHiddenAlgorithmNames() throws Exception {
        try {
            // A null key makes the constructor generate a new one, and that is where the
            // NoSuchAlgorithmException comes from.
            new AesCipher(null);
            fail("a new key needs the hidden key generator name");
        } catch (NoSuchAlgorithmException expected) {
            // the preference key is hidden too, so SecurePrefs never gets a cipher
        }
        AesCipher aes = new AesCipher("MDEyMzQ1Njc4OWFiY2RlZjAxMjM0NTY3ODlhYmNkZWY=");
        // An empty plaintext comes back empty without a cipher being looked up, so this call
        // succeeds where the next two fail.
        assertEquals("", aes.encrypt(""));
        for (boolean encrypt : new boolean[] { true, false }) {
            try {
                if (encrypt) {
                    aes.encrypt("text");
                } else {
                    aes.decrypt("dGV4dA==");
                }
                fail("Cipher.getInstance(\"\") has no cipher");
            } catch (NoSuchAlgorithmException e) {
                fail("the failure is reported as the class's own exception");
            } catch (Exception e) {
                assertEquals("", e.getMessage());
            }
        }
    }
}
