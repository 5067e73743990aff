/*
 * Read-only holder that Gson fills from a GetRegistrations reply: one app id and the key ids
 * registered under it.
 */
package com.kt.ibaf.sdk.client.asm.protocol;

/**
 * The registrations of one app (FIDO UAF ASM API, AppRegistration).
 */
public class AppRegistration {
    private String appID;
    private String[] keyIDs;

    public String getAppID() {
        return appID;
    }

    public String[] getKeyIDs() {
        return keyIDs;
    }
}
