/*
 * ASMRequest's requestType field holds one of these six values.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The ASM requests (FIDO UAF ASM API, Request enum).
 */
public enum Request {
    GetInfo, Register, Authenticate, Deregister, GetRegistrations, OpenSettings
}
