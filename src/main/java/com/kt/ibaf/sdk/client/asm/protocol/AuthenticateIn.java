/*
 * Filled through its setters and written by Gson as an ASMRequest's args; fields left unset are
 * omitted.
 */
package com.kt.ibaf.sdk.client.asm.protocol;

import com.zenteren.fido.uaf.protocol.Transaction;

import java.util.List;

/**
 * The arguments of an Authenticate request (FIDO UAF ASM API, AuthenticateIn).
 */
public class AuthenticateIn {
    private String appID;
    private String[] keyIDs;
    private String finalChallenge;
    /**
     * Gson uses the field name as the JSON key, so renaming it changes the message.
     */
    private List<Transaction> transaction;

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setKeyIDs(String[] keyIDs) {
        this.keyIDs = keyIDs;
    }

    public void setFinalChallenge(String finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setTransaction(List<Transaction> transaction) {
        this.transaction = transaction;
    }
}
