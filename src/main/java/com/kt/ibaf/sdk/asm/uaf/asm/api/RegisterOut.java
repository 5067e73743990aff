/*
 * Has only setters: the Register step fills both fields, and RegisterResponse carries the object
 * as its response data.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The result of a successful Register request (FIDO UAF ASM API, RegisterOut): the assertion scheme and
 * the base64url-encoded assertion.
 */
public class RegisterOut {
    private String assertionScheme;
    private String assertion;

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }
}
