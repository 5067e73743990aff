/*
 * Gson fills it from a GetRegistrations reply; the tag must match this class name exactly.
 */
package com.kt.ibaf.sdk.client.asm.protocol;

/**
 * The result of a GetRegistrations request (FIDO UAF ASM API, GetRegistrationsOut).
 */
public class GetRegistrationOut {
    private AppRegistration[] appRegs;

    public AppRegistration[] getAppRegs() {
        return appRegs;
    }
}
