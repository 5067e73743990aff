/*
 * Stand-in for the secure keypad's cipher (com.softsecurity.transkey.TransKeyCipher). The
 * stand-in keypad hands on the digits themselves as its "cipher data", so decrypting copies them.
 */
package com.softsecurity.transkey;

public class TransKeyCipher {
    private byte[] secureKey;

    public TransKeyCipher(String cipherName) {
    }

    public void setSecureKey(byte[] secureKey) {
        this.secureKey = secureKey;
    }

    public boolean getDecryptCipherDataEx(String cipherData, byte[] plainData) {
        if (cipherData == null || plainData == null) {
            return false;
        }
        byte[] digits = cipherData.getBytes();
        System.arraycopy(digits, 0, plainData, 0, Math.min(digits.length, plainData.length));
        return true;
    }
}
