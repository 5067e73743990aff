/*
 * Adds the Authenticate arguments to the type, version and index that ASMRequest holds.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The ASM's Authenticate request (FIDO UAF ASM API) with its arguments.
 */
public class AuthenticateRequest extends ASMRequest {
    private AuthenticateIn args;

    public AuthenticateIn getArgs() {
        return args;
    }
}
