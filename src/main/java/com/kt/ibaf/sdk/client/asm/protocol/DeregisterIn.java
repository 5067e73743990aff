/*
 * Write-only arguments naming the app and the one key to remove; Gson writes the field names as
 * JSON keys.
 */
package com.kt.ibaf.sdk.client.asm.protocol;

/**
 * The arguments of a Deregister request (FIDO UAF ASM API, DeregisterIn).
 */
public class DeregisterIn {
    private String appID;
    private String keyID;

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }
}
