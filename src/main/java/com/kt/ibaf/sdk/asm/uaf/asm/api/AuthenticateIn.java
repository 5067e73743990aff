/*
 * Filled from request JSON; the getters hand back the parsed arrays themselves, not copies.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The arguments of an Authenticate request (FIDO UAF ASM API, AuthenticateIn).
 */
public class AuthenticateIn {
    private String appID;
    private String[] keyIDs;
    private String finalChallenge;
    /**
     * Each entry is a Transaction, which decodes its own text or PNG bytes.
     */
    private Transaction[] transaction;

    public String getAppID() {
        return appID;
    }

    public String[] getKeyIDs() {
        return keyIDs;
    }

    public String getFinalChallenge() {
        return finalChallenge;
    }

    public Transaction[] getTransaction() {
        return transaction;
    }
}
