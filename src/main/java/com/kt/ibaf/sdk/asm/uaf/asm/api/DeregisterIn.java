/*
 * Filled from request JSON; DeregisterProcess refuses the request when either field is null.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The arguments of a Deregister request (FIDO UAF ASM API, DeregisterIn).
 */
public class DeregisterIn {
    private String appID;
    private String keyID;

    public String getAppID() {
        return appID;
    }

    public String getKeyID() {
        return keyID;
    }
}
