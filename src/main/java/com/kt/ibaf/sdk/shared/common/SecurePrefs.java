/*
 * Stores string values in one private SharedPreferences file, either encrypted with an AesCipher
 * keyed by FIDONativeKey.getPreferenceKey or as plain text. Each secure put or get builds a new
 * cipher and then encrypts before writing or decrypts after reading. Failures are logged rather
 * than thrown. The context from the latest constructor call is kept in a static field, so every
 * instance uses whichever context was set last.
 */
package com.kt.ibaf.sdk.shared.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.kt.ibaf.sdk.common.FIDONativeKey;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

import java.security.NoSuchAlgorithmException;

public class SecurePrefs
{
    public static final String DEVICE_ID_PREF = "IBAF_PREF_DEVICE_ID";

     private final String prefsFileName = dc.ǌ̒ʑǎ(-963573044);
    

    /**
     * This field is static but assigned through this in the constructor, so each new instance
     * replaces the context for all instances.
     */
    static Context context;


    public SecurePrefs(Context context)
    {
        this.context = context;
    }

    private AesCipher createCipher()
    {
        AesCipher aes = null;

        try {
            // A null or empty preference key makes AesCipher generate a new random key for this
            // one call.
            aes = new AesCipher(FIDONativeKey.getPreferenceKey());
        } catch (NoSuchAlgorithmException e) {
            Logger.logError(e.getMessage());
        }

        // The result is null when the key generator's algorithm is not available, and the secure
        // methods then skip their work.
        return aes;
    }

    public void putSecure(String key, String value)
    {

        AesCipher aes = createCipher();

        if (aes != null) {
            try {

                SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                String encrypted = aes.encrypt(value);
                editor.putString(key, encrypted);
                // commit writes synchronously, and its boolean success result is ignored.
                editor.commit();

            } catch (Exception e) {
                Logger.logError(e.getMessage());
            }
        }
    }

    public String getSecure(String key, String defaultValue)
    {

        String result = defaultValue;

        AesCipher aes = createCipher();

        if (aes != null) {
            SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            try {
                // A missing key gives defaultValue, which also goes through decrypt, and null or
                // empty defaults come back unchanged.
                String value = prefs.getString(key, defaultValue);
                // If decrypt throws, result keeps defaultValue.
                result = aes.decrypt(value);

            }catch(Exception e)
            {
                Logger.logError(e.getMessage());
            }
        }

        return result;
    }

    public void putPlain(String key, String value)
    {

        try {

            SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }


    }

    public String getPlain(String key, String defaultValue)
    {
        String result = defaultValue;

        SharedPreferences prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        try {
            // getString throws ClassCastException when the key holds a value that is not a String;
            // that exception is caught here and the default is returned.
            result = prefs.getString(key, defaultValue);
        }catch(Exception e)
        {
            Logger.logError(e.getMessage());
        }

        return result;
    }
}
