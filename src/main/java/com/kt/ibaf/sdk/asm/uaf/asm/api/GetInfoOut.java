/*
 * Holds the authenticator list for a GetInfo answer; the array is stored as given, not copied.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The result of a GetInfo request (FIDO UAF ASM API, GetInfoOut): the ASM's authenticators.
 */
public class GetInfoOut {
    private AuthenticatorInfo[] authenticators;

    public void setAuthenticators(AuthenticatorInfo[] authenticators) {
        this.authenticators = authenticators;
    }
}
