package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The ASM's answer to a Authenticate request.
 */
public class AuthenticateResponse extends ASMResponse<AuthenticateOut> {
}
