package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The ASM's GetInfo request (FIDO UAF ASM API); it has no arguments.
 */
public class GetInfoRequest extends ASMRequest {
}
