/*
 * Builds a key handle by laying out four byte fields with length prefixes and sealing them under a
 * caller's AES key; restoreRawKeyHandle reverses both steps with the same key. The field order in
 * wrap and in the restore loop must match, because the fields are told apart only by position.
 * Instances hold the given arrays without copying.
 */
package com.kt.ibaf.sdk.asm.uaf.util;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.auth.crypto.CryptoHelper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The authenticator's key handle before wrapping: the KHAccessToken it is bound to, the user name,
 * the KeyID and the user's private key (PKCS#8). Wrapped, it is AES/CBC/PKCS5Padding under the
 * authenticator's wrap key with a random IV in front; inside, each field is a little-endian
 * 2-byte length and its bytes.
 */
public class RawKeyHandle {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    private final byte[] khAccessToken;
    private final byte[] userName;
    private final byte[] keyId;
    private final byte[] uPrivKey;

    public RawKeyHandle(byte[] khAccessToken, byte[] userName, byte[] keyId, byte[] uPrivKey) {
        this.khAccessToken = khAccessToken;
        this.userName = userName;
        this.keyId = keyId;
        this.uPrivKey = uPrivKey;
    }

    public byte[] wrap(byte[] symKey) throws AuthException {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (byte[] field : new byte[][] { khAccessToken, userName, keyId, uPrivKey }) {
            // Little-endian length: a 138-byte key gets 0x8A, then 0x00.
            plain.write(field.length & 0xFF);
            plain.write((field.length >> 8) & 0xFF);
            plain.write(field, 0, field.length);
        }
        // Example: fields of 32, 5, 32 and 138 bytes make 215 plain bytes, padded to 224, so the
        // handle is 16 + 224 = 240 bytes.
        byte[] iv = new byte[IV_SIZE];
        // A fresh IV per wrap makes two wraps of the same fields differ.
        CryptoHelper.generateRandom(iv);
        byte[] sealed = crypt(Cipher.ENCRYPT_MODE, symKey, iv, plain.toByteArray());
        byte[] handle = new byte[IV_SIZE + sealed.length];
        System.arraycopy(iv, 0, handle, 0, IV_SIZE);
        System.arraycopy(sealed, 0, handle, IV_SIZE, sealed.length);
        return handle;
    }

    public static RawKeyHandle restoreRawKeyHandle(byte[] symKey, byte[] keyHandle) throws AuthException {
        // Needs more than the IV: 16 bytes or fewer can't hold any ciphertext.
        if (keyHandle == null || keyHandle.length <= IV_SIZE) {
            throw new AuthException("Key handle too short");
        }
        // A wrong key or changed bytes usually fail the padding check and come back as
        // AuthException from crypt.
        byte[] plain = crypt(Cipher.DECRYPT_MODE, symKey, Arrays.copyOf(keyHandle, IV_SIZE),
                Arrays.copyOfRange(keyHandle, IV_SIZE, keyHandle.length));
        ByteBuffer in = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN);
        byte[][] fields = new byte[4][];
        try {
            for (int i = 0; i < fields.length; i++) {
                // Lengths are read unsigned; a length past the remaining bytes throws
                // BufferUnderflowException, which becomes AuthException below. Bytes after the
                // fourth field are ignored.
                fields[i] = new byte[in.getShort() & 0xFFFF];
                in.get(fields[i]);
            }
        } catch (RuntimeException e) {
            throw new AuthException("Key handle fields broken: " + e);
        }
        return new RawKeyHandle(fields[0], fields[1], fields[2], fields[3]);
    }

    private static byte[] crypt(int mode, byte[] symKey, byte[] iv, byte[] data) throws AuthException {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            // symKey must have an AES key length of 16, 24 or 32 bytes, or init throws and the
            // failure becomes AuthException.
            cipher.init(mode, new SecretKeySpec(symKey, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new AuthException("Key handle " + (mode == Cipher.ENCRYPT_MODE ? "wrap" : "unwrap")
                    + " failed: " + e);
        }
    }

    public byte[] getKHAccessToken() {
        return khAccessToken;
    }

    public byte[] getUserName() {
        return userName;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public byte[] getUPrivKey() {
        return uPrivKey;
    }
}
