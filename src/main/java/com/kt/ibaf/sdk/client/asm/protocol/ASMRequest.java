/*
 * Holds the four request fields and writes them with Gson; any field left null is left out of the
 * JSON, since Gson skips nulls by default.
 */
package com.kt.ibaf.sdk.client.asm.protocol;

import com.google.gson.Gson;
import com.zenteren.fido.uaf.protocol.Version;

/**
 * An ASM request as the client writes it (FIDO UAF ASM API, ASMRequest). The tag the dispatcher
 * gives names the type of its arguments; the JSON does not carry it.
 */
public class ASMRequest {
    private Request requestType;
    private Version asmVersion;
    /**
     * A Short rather than a short, so an unset index stays null and is omitted from the JSON.
     */
    private Short authenticatorIndex;
    private Object args;

    public ASMRequest(String tag) {
    }

    public void setRequestType(Request requestType) {
        this.requestType = requestType;
    }

    public void setAsmVersion(Version asmVersion) {
        this.asmVersion = asmVersion;
    }

    public void setAuthenticatorIndex(Short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setArgs(Object args) {
        this.args = args;
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }
}
