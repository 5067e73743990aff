/*
 * Holds string constants naming the passcode and fingerprint authenticator types, plus two
 * empty-string defaults.
 */
package com.kt.ibaf.sdk.authnr;

public class AuthTypes {
    public static final String passcodeType = "PASSCODE";
    public static final String fingerprintType = "FINGERPRINT";

    public static final String emptyString = "";
    public static final String emptyDefault = "";
}
