package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The ASM's answer to a GetRegistrations request.
 */
public class GetRegistrationsResponse extends ASMResponse<GetRegistrationsOut> {
}
