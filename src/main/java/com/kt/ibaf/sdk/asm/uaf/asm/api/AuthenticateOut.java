/*
 * Has only setters: the Authenticate step fills both fields, and AuthenticateResponse carries the
 * object as its response data.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The result of a successful Authenticate request (FIDO UAF ASM API, AuthenticateOut): the assertion scheme and
 * the base64url-encoded assertion.
 */
public class AuthenticateOut {
    private String assertionScheme;
    private String assertion;

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }
}
