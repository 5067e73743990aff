/*
 * encrypt and decrypt share one helper that differs only in the cipher mode. Each call makes a
 * fresh Cipher, so one AesCipher can be used for many calls.
 */
package com.kt.ibaf.sdk.utility.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Raw AES-128/CBC without padding for PbkdfCipher, which pads and checks the padding itself.
 */
public class AesCipher {

    public AesCipher() {
    }

    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return crypt(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return crypt(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] crypt(int mode, byte[] data, byte[] key, byte[] iv) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // Only the first 16 bytes of key and iv are used; shorter arrays make the spec
            // constructors throw.
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv, 0, 16));
            // Without padding, data must be a multiple of 16 bytes: 32 bytes pass, while 20 make
            // doFinal throw.
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every failure becomes a CryptoException carrying only the cause's text.
            throw new CryptoException(e.toString());
        }
    }
}
