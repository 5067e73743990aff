/*
 * Holds a symmetric key as a Base64 string and uses it to turn text into Base64 ciphertext and
 * back again. The constructor either takes the key the caller passes in or generates a new 256-bit
 * one, then decodes it once into keyBytes. encrypt and decrypt each build a new Cipher from those
 * bytes on every call, so an instance keeps no cipher state between calls. getBase64Key lets a
 * caller read back a key that was generated here.
 */
package com.kt.ibaf.sdk.shared.common;

import com.zenteren.fido.uaf.util.Base64Helper;
import com.kt.ibaf.sdk.AlgorithmStrings;
import com.kt.ibaf.sdk.asm.db.AsmDbTags;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private final String reservedValue = dc._̑ǒʒˏ(-695215922);

    private String base64Key;

    private byte[] keyBytes;

    public AesCipher(String base64Key) throws NoSuchAlgorithmException {

        // Null and empty keys are handled the same way: both lead to key generation.
        if(base64Key==null||"".equals(base64Key))
        {
            this.base64Key = generateKey();
        }else{
            this.base64Key = base64Key;
        }

        // The key is decoded once here, and every cipher this instance creates reuses these bytes.
        keyBytes = Base64Helper.decode(this.base64Key);
    }


    private String generateKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGen = KeyGenerator.getInstance(AlgorithmStrings.decodeXor(dc._̌ȏ͎ɑ(1312571665)));
        // The size is in bits, so the encoded key decodes to 32 bytes.
        keyGen.init(256);
        return Base64Helper.encodeToString(keyGen.generateKey().getEncoded());

    }
    private Cipher createCipher(int mode) throws Exception {

        // A new key spec and cipher are built on each call, and the mode argument alone sets the
        // direction.
        SecretKeySpec key = new SecretKeySpec(keyBytes, AsmDbTags.decodeXor(""));

        Cipher cipher = Cipher.getInstance("");
        cipher.init(mode, key);

     
        return cipher;
    }


    public String encrypt(String text) throws Exception {
        // Null or empty input is returned as it was given and is never encrypted.
        if(text==null||"".equals(text)) return text;

        String result = null;
        try {

            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            byte[] encrypt = cipher.doFinal(text.getBytes(AsmDbTags.decodeXor("")));
            result = Base64Helper.encodeToString(encrypt);
        }catch(Exception e)
        {
            Logger.logError(e.getMessage());
            // The failure is logged with its original message and then rethrown as a plain
            // Exception, so the caller loses the original type and cause.
            throw new Exception(AlgorithmStrings.decodeXor(""));
        }

        return result;
    }



    public String decrypt(String cipherText) throws Exception {
        if(cipherText==null|| "".equals(cipherText)) return cipherText;

        String result = null;

        try {

            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);

            // This reverses the last step of encrypt, so the input must be Base64 text of the kind
            // encrypt returns.
            byte[] raw = Base64Helper.decode(cipherText);

            byte[] stringBytes = cipher.doFinal(raw);

            // The charset comes from the same call that encrypt uses to turn text into bytes.
            result = new String(stringBytes, AsmDbTags.decodeXor(""));

        }catch(Exception e)
        {
            Logger.logError(e.getMessage());
            throw new Exception(AlgorithmStrings.decodeXor(""));
        }
        return result;
    }

    public String getBase64Key() {
        return base64Key;
    }
}
