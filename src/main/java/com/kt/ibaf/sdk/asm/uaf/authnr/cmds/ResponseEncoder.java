/*
 * Builds an open-settings response whose tag is fixed by the constructor and whose status handling
 * comes from AuthStatusCommand. parse checks the outer tag 0x3606, then hands only the first child
 * element of its value to setTLVUnit; later children are not read, and an empty value fails in
 * readTlv.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;

/**
 * TAG_UAFV1_OPEN_SETTINGS_CMD_RESPONSE (0x3606): a status only, the same shape as the
 * deregistration response it extends.
 */
public class ResponseEncoder extends AuthStatusCommand {

    public ResponseEncoder() {
        setCommandTag((short) 0x3606);
    }

    public static ResponseEncoder parse(byte[] data) throws AuthException {
        TlvUnit tlv = AsmStrings.readTlv(data, 0);
        if (tlv.getTag() != 0x3606) {
            throw new AuthException("Not an open-settings response: " + tlv.getTag());
        }
        ResponseEncoder response = new ResponseEncoder();
        response.setTLVUnit(AsmStrings.readTlv(tlv.getValue(), 0));
        return response;
    }
}
