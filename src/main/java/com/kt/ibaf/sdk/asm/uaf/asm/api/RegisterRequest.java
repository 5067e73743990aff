/*
 * Adds the Register arguments to ASMRequest's type, version and authenticator index.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The ASM's Register request (FIDO UAF ASM API) with its arguments.
 */
public class RegisterRequest extends ASMRequest {
    private RegisterIn args;

    public RegisterIn getArgs() {
        return args;
    }
}
