/*
 * Built once from an AppID and its KeyIDs; the array is kept as passed, not copied, and there are
 * no getters.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * The registrations of one app (FIDO UAF ASM API, AppRegistration): its AppID and KeyIDs.
 */
public class AppRegistration {
    private String appID;
    private String[] keyIDs;

    public AppRegistration(String appID, String[] keyIDs) {
        this.appID = appID;
        this.keyIDs = keyIDs;
    }
}
