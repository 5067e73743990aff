/*
 * Write-only arguments of a registration, written by Gson as an ASMRequest's args.
 */
package com.kt.ibaf.sdk.client.asm.protocol;

/**
 * The arguments of a Register request (FIDO UAF ASM API, RegisterIn).
 */
public class RegisterIn {
    private String appID;
    private String username;
    private String finalChallenge;
    /**
     * A Short, so an unset attestation type stays null and is left out of the JSON.
     */
    private Short attestationType;

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFinalChallenge(String finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setAttestationType(Short attestationType) {
        this.attestationType = attestationType;
    }
}
