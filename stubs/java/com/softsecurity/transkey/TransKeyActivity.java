/*
 * Stand-in for the secure keypad's activity (com.softsecurity.transkey.TransKeyActivity). The SDK
 * only names it as the target of the keypad's configuration Intent; the names below are the
 * stand-in's own keys for what it hands on in a done Intent.
 */
package com.softsecurity.transkey;

import android.app.Activity;

public class TransKeyActivity extends Activity {
    public static final String DATA_LENGTH = "transkey.dataLength";
    public static final String CIPHER_DATA = "transkey.cipherData";
    public static final String SECURE_KEY = "transkey.secureKey";
}
