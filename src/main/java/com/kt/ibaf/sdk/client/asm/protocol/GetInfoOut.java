/*
 * Gson fills it from a GetInfo reply when ASMResponse's tag is "GetInfoOut".
 */
package com.kt.ibaf.sdk.client.asm.protocol;

import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;

/**
 * The result of a GetInfo request (FIDO UAF ASM API, GetInfoOut).
 */
public class GetInfoOut {
    private AuthenticatorInfo[] authenticators;

    public AuthenticatorInfo[] getAuthenticators() {
        return authenticators;
    }
}
