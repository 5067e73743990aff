/*
 * Holds the per-app registration list for a GetRegistrations answer; the array is kept as given.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The result of a GetRegistrations request (FIDO UAF ASM API, GetRegistrationsOut).
 */
public class GetRegistrationsOut {
    private AppRegistration[] appRegs;

    public void setAppRegs(AppRegistration[] appRegs) {
        this.appRegs = appRegs;
    }
}
