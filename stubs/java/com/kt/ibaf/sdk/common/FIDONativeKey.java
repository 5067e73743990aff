/*
 * Stand-in for the SDK's native library, which hands out the keys for its databases and its secure
 * preferences and can't be had here. Both come back empty: the SQLCipher stand-in takes no
 * password, and an empty preference key makes AesCipher draw a fresh key.
 */
package com.kt.ibaf.sdk.common;

public final class FIDONativeKey {
    private FIDONativeKey() {
    }

    public static String getDataBaseKey() {
        return "";
    }

    public static String getPreferenceKey() {
        return "";
    }
}
