/*
 * Gson fills it from an Authenticate reply's responseData when ASMResponse's tag is
 * "AuthenticateOut".
 */
package com.kt.ibaf.sdk.client.asm.protocol;

/**
 * The result of a Authenticate request (FIDO UAF ASM API, AuthenticateOut).
 */
public class AuthenticateOut {
    private String assertionScheme;
    private String assertion;

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public String getAssertion() {
        return assertion;
    }
}
