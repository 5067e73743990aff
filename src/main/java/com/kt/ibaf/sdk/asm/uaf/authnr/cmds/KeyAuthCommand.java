/*
 * Builds and parses a command TLV with tag 13316 that carries an authenticator index byte, an app
 * id, a key id and a key handle access token as nested TLVs. The constructor sets the command tag.
 * calcTLVSize runs checkFieldsValid, so encode fails with AuthException before allocating if a
 * field is null or the index is negative. decode unwraps the outer TLV, checks its tag and length,
 * and feeds each inner unit to setTLVUnit, which routes by tag.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.utility.ErrorMessages;

public class KeyAuthCommand extends TlvCommand {

    private byte[] appId;
    /**
     * The index is a signed byte that must be non-negative, so only 0 to 127 pass validation; it
     * defaults to 0.
     */
    private byte authenticatorIndex;
    private byte[] keyHandleAccessToken;
    private byte[] keyId;

    public KeyAuthCommand(){
        super();
        setCommandTag((short)13316);
    }

    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            checkFieldsValid();
            // command header (4) plus the one-byte authenticator index TLV (5)
            short size = 9;
            size += (appId.length + 4);
            // Example: a 9-byte app id, a 32-byte key id and a 32-byte token give 9 + 13 + 36 + 36
            // = 94 bytes.
            size += (keyId.length + 4);
            size += (keyHandleAccessToken.length + 4);
            return size;
        }
        catch (AuthException e) {
            throw e;
        }
    }

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        if (authenticatorIndex < 0) {
            throw new AuthException(ErrorMessages.decode((Object) ""));
        }
        if (appId == null) {
            throw new AuthException(ErrorMessages.decode((Object) ""));
        }
        if (keyId == null) {
            throw new AuthException(ErrorMessages.decode((Object) ""));
        }
        if (keyHandleAccessToken == null) {
            throw new AuthException(ErrorMessages.decode((Object) ""));
        }
        return true;
    }

    @Override
    public byte[] encode() throws AuthException {
        byte value[] = null;
        try {
            short len = calcTLVSize();
            value = new byte[len];
            short cmdTag = getCommand();
            AsmStrings.writeTag(cmdTag, value, 0);
            // The outer length excludes the 4-byte command header, which gives 90 in the example
            // above.
            AsmStrings.writeLength((short)(len - 4), value, 2);
            
            // The index TLV has a fixed 1-byte value at offset 8, which is why the app id TLV
            // starts at offset 9.
            AsmStrings.writeTag((short)10253, value, 4);
            AsmStrings.writeLength((short)1, value, 6);
            value[8] = authenticatorIndex;
            
            short l = (short)appId.length;
            AsmStrings.writeTag((short)10244, value, 9);
            AsmStrings.writeLength(l, value, 11);
            AsmStrings.writeBytes(appId, value, 13);
            // pos now points past the command header, the index TLV and the app id TLV.
            int pos = 9 + (l + 4);

            l = (short)keyId.length;
            AsmStrings.writeTag((short)11785, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(keyId, value, pos + 4);
            pos += (l + 4);

            l = (short)keyHandleAccessToken.length;
            AsmStrings.writeTag((short)10245, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(keyHandleAccessToken, value, pos + 4);
        }
        catch (AuthException e) {
            // Validation errors propagate to the caller; any other failure while writing is logged
            // and makes encode return null.
            throw e;
        }
        catch (Exception e) {
            Logger.logError(e);
            return null;
        }
        return value;
    }

    public static KeyAuthCommand decode(byte value[]) throws AuthException {
        KeyAuthCommand cmd = null;

        try {
            // Input under 4 bytes returns null rather than throwing.
            if (value.length >= 4) {
                short pos = 0;
                TlvUnit unit = AsmStrings.readTlv(value, pos);
                if (unit.getTag() != 13316) {
                    throw new AuthException(ErrorMessages.decode((Object) ""));
                }
                cmd = new KeyAuthCommand();

                short l = unit.getLength();
                byte[] content = unit.getValue();
                // Rejects an empty body or an outer length that disagrees with the value actually
                // read.
                if (l <= 0 || l != content.length) {
                    throw new AuthException(ErrorMessages.decode((Object) ""));
                }
                pos = 0;
                // Inner units may come in any order; fields whose tags are absent stay unset, and
                // only a later encode's validation catches them.
                while (pos < l) {
                    unit = AsmStrings.readTlv(content, pos);
                    cmd.setTLVUnit(unit);
                    pos += unit.getSize();
                }
            }
        }
        catch (AuthException e) {
            throw e;
        }
        return cmd;
    }

    @Override
    protected void setTLVUnit(TlvUnit unit) throws AuthException {
        switch (unit.getTag()) {
        case 10253:
            // Only the first byte of the index value is kept.
            setAuthenticatorIndex(unit.getValue()[0]);
            break;
        case 10244:
            setAppId(unit.getValue());
            break;
        case 11785:
            setKeyId(unit.getValue());
            break;
        case 10245:
            setKeyHandleAccessToken(unit.getValue());
            break;
        default:
            // Unknown tags are logged with their number and skipped.
            Logger.logWarning(ErrorMessages.decode((Object) "") + unit.getTag());
            break;
        }
    }

    @Override
    public short getCommand() {
        return super.getCommand();
    }

    @Override
    public void setCommandTag(short command) {
        super.setCommandTag(command);
    }

    public byte[] getAppId() {
        return appId;
    }

    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    public byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public void setAuthenticatorIndex(byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public byte[] getKeyHandleAccessToken() {
        return keyHandleAccessToken;
    }

    public void setKeyHandleAccessToken(byte[] keyHandleAccessToken) {
        this.keyHandleAccessToken = keyHandleAccessToken;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }
}
