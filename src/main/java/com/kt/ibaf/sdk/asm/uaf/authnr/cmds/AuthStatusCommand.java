/*
 * Builds and reads a fixed 10-byte status message: a command TLV tagged 13828 that wraps one inner
 * TLV tagged 10248, which carries a 2-byte status code. encode gets the buffer size from
 * calcTLVSize, which runs checkFieldsValid first, then writes the headers and the status at fixed
 * offsets. parse reads the inner TLVs and passes each one to setTLVUnit, which stores the status.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.rp.api.KTFidoSdk;

public class AuthStatusCommand extends TlvCommand {
    /**
     * Defaults to zero; checkFieldsValid rejects negative values, so only 0 to 32767 can be
     * encoded.
     */
    private short statusCode = 0;

    public AuthStatusCommand() {
        setCommandTag((short) 13828);
    }

    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            // Validation runs first, so a negative status throws before encode allocates anything.
            checkFieldsValid();
            short size = 0;
            // command header
            size += 4;

            // response TLV holding a 2-byte status
            size += 4 + 2;
            // Always 10: a 4-byte header plus 6 response bytes.
            return size;
        }
        catch (AuthException e) {
            throw(e);
        }
    }

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        if (statusCode < 0) {
            throw new AuthException(KTFidoSdk.decode(""));
        }
        return true;
    }

    @Override
    public byte[] encode() throws AuthException {
        try {
            short size = calcTLVSize();
            // Offsets used below: outer tag 0-1, outer length 2-3, inner tag 4-5, inner length
            // 6-7, status 8-9.
            byte[] data = new byte[size];

            // write total command TAG
            AsmStrings.writeTag(getCommand(), data, 0);

            // write total length
            AsmStrings.writeLength((short) ((size - 2 - 2)), data, 2);

            // write response TAG
            AsmStrings.writeTag((short) 10248, data, 4);

            // write response length
            AsmStrings.writeLength((short) (2), data, 6);

            AsmStrings.writeShort(statusCode, data, 8);
            if (statusCode != 0) {
                // rewrite the total length when a status is set
                AsmStrings.writeLength((short) 6, data, 2);
            }

            return data;
        }
        catch (AuthException e) {
            throw(e);
        }
        catch (Exception e) {
            // Any other failure is logged and encode returns null, so callers must check for null.
            Logger.logException(e);
            return null;
        }
    }

    @Override
    public short getCommand() {
        return super.getCommand();
    }

    @Override
    public void setCommandTag (short command) {
        super.setCommandTag(command);
    }

    @Override
    protected void setTLVUnit (TlvUnit tlvUnit) throws AuthException {
        switch (tlvUnit.getTag()) {
            // Unknown tags are only logged and skipped, and a repeated 10248 overwrites the
            // earlier status.
            case 10248: setStatusCode(tlvUnit.getShortValue()); break;
            default:
                Logger.log(AsmStrings.decode("") +tlvUnit.getTag());
        }
    }

    public static AuthStatusCommand parse(byte[] data) throws AuthException {
        // Input shorter than an outer header gives null rather than an exception.
        if (data.length < 4) {
            return null;
        }

        short pos = 0;
        TlvUnit tlvUnit = AsmStrings.readTlv(data, (short) 0);
        if (tlvUnit.getTag() != 13828) {
            throw new AuthException(AsmStrings.decode(""));
        }
        AuthStatusCommand authStatusCommand = new AuthStatusCommand();
        short tlvLen = tlvUnit.getLength();
        byte[] tlvValue = tlvUnit.getValue();
        // The outer length must be positive and match the bytes actually read; being positive also
        // means the do-while below reads at least one unit.
        if (tlvLen <= 0 || tlvLen != tlvValue.length) {
            throw new AuthException(KTFidoSdk.decode(""));
        }
        do {
            tlvUnit = AsmStrings.readTlv(tlvValue, pos);
            authStatusCommand.setTLVUnit(tlvUnit);
            // Advances past each unit's header and value, and stops once pos reaches the outer
            // length.
            pos += tlvUnit.getTotalLength();
        } while (pos < tlvLen);
        return authStatusCommand;
    }

    public short getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(short value) {
        this.statusCode = value;
    }
}
