/*
 * Pairs a user name with a key handle; the constructor stores the arrays given and the getters
 * return those same arrays, so later changes to them show through.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

/**
 * One TAG_USERNAME_AND_KEYHANDLE (0x3802) of a sign response: a user name (0x2806) and the key
 * handle (0x2801) registered for it.
 */
public class KeyHandleEntry {
    private final byte[] userName;
    private final byte[] keyHandle;

    public KeyHandleEntry(byte[] userName, byte[] keyHandle) {
        this.userName = userName;
        this.keyHandle = keyHandle;
    }

    public byte[] getUserName() {
        return userName;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }
}
