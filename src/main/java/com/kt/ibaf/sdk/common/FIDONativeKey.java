package com.kt.ibaf.sdk.common;

/**
 * The keys the SDK's native part hands out for its databases and its secure preferences. They are
 * hidden: both come back empty (the database stand-in takes no password; an empty preference key
 * makes AesCipher draw a fresh key).
 */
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
