/*
 * Filled from request JSON through DJsonParser; the process classes read only the type and the
 * authenticator index.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

import com.kt.ibaf.sdk.asm.uaf.protocol.Version;

/**
 * An ASM request as the ASM reads it (FIDO UAF ASM API, ASMRequest): its type, the ASM version and
 * the authenticator it is for. The requests with arguments extend it.
 */
public class ASMRequest {
    private Request requestType;
    private Version asmVersion;
    private short authenticatorIndex;

    public Request getRequestType() {
        return requestType;
    }

    /**
     * DeregisterProcess and OpenSettingsProcess cast this short to a byte for their commands.
     */
    public short getAuthenticatorIndex() {
        return authenticatorIndex;
    }
}
