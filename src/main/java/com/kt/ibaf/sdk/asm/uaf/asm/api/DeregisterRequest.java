/*
 * DeregisterProcess parses the request JSON into this class and reads its arguments from it.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The ASM's Deregister request (FIDO UAF ASM API) with its arguments.
 */
public class DeregisterRequest extends ASMRequest {
    private DeregisterIn args;

    public DeregisterIn getArgs() {
        return args;
    }
}
