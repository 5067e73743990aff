package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The ASM's GetRegistrations request (FIDO UAF ASM API); it has no arguments.
 */
public class GetRegistrationsRequest extends ASMRequest {
}
