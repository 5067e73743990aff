/*
 * Gson writes enums by constant name, so these names are the wire values of requestType.
 */
package com.kt.ibaf.sdk.client.asm.protocol;

/**
 * The ASM requests the client sends (FIDO UAF ASM API, Request enum).
 */
public enum Request {
    GetInfo, Register, Authenticate, Deregister, GetRegistrations, OpenSettings
}
