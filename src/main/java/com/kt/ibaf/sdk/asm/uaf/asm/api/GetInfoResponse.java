package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The ASM's answer to a GetInfo request.
 */
public class GetInfoResponse extends ASMResponse<GetInfoOut> {
}
