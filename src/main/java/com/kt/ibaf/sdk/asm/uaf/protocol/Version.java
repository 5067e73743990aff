/*
 * Fixed at major 1, minor 0 with no setters; toJson hands the whole object to DJsonParser.toJson.
 */
package com.kt.ibaf.sdk.asm.uaf.protocol;

import com.kt.ibaf.sdk.common.DJsonParser;

/**
 * The UAF protocol version the ASM speaks (FIDO UAF Protocol, Version): 1.0.
 */
public class Version {
    private short major = 1;
    private short minor = 0;

    public short getMajor() {
        return major;
    }

    public short getMinor() {
        return minor;
    }

    public String toJson() {
        return DJsonParser.toJson(this);
    }
}
