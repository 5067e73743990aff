package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The ASM's answer to a Register request.
 */
public class RegisterResponse extends ASMResponse<RegisterOut> {
}
