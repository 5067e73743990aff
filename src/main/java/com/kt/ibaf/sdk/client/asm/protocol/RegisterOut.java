/*
 * Gson fills it from a Register reply's responseData; the assertion stays the string the ASM sent.
 */
package com.kt.ibaf.sdk.client.asm.protocol;

/**
 * The result of a Register request (FIDO UAF ASM API, RegisterOut).
 */
public class RegisterOut {
    private String assertionScheme;
    private String assertion;

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public String getAssertion() {
        return assertion;
    }
}
