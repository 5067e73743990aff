/*
 * Filled from request JSON and read only through these getters.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The arguments of a Register request (FIDO UAF ASM API, RegisterIn).
 */
public class RegisterIn {
    private String appID;
    private String username;
    private String finalChallenge;
    /**
     * A short, the same type as the entries that AuthenticatorInfo parses into its
     * attestationTypes array.
     */
    private short attestationType;

    public String getAppID() {
        return appID;
    }

    public String getUsername() {
        return username;
    }

    public String getFinalChallenge() {
        return finalChallenge;
    }

    public short getAttestationType() {
        return attestationType;
    }
}
