/*
 * Builds and parses a single command TLV with tag 13570. Its value holds four nested TLVs: an app
 * id under tag 11787, a public key under 10497, and the version and length shorts under 10498 and
 * 10499. The constructor sets the command tag, which checkFieldsValid requires. calcTLVSize
 * validates first and so gates encode. decode unwraps the outer TLV and then routes each inner
 * unit through setTLVUnit.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.common.NetworkUtil;
import com.kt.ibaf.sdk.utility.ErrorMessages;

public class ExtendedRequestCommand extends TlvCommand {
	
    private byte[] appId;
    private byte[] publicKey;
    /**
     * version defaults to 0 and is not validated; length must be set to a positive value before
     * encoding.
     */
    private short version = 0;
    private short length;

    public ExtendedRequestCommand() {
        super();
        setCommandTag((short)13570);
    }

    public byte[] getAppId() {
        return appId;
    }

    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public short getLength() {
        return length;
    }

    public void setLength(short length) {
        this.length = length;
    }

    @Override
    public byte[] encode() throws AuthException {
        byte value[] = null;
        try {
            // Example: a 9-byte app id and a 65-byte public key give 4 + 13 + 69 + 6 + 6 = 98
            // bytes, and the outer length written is 94.
            short len = calcTLVSize();
            value = new byte[len];
            short cmdTag = getCommand();
            AsmStrings.writeTag(cmdTag, value, 0);

            // The outer length excludes the 4-byte command header itself.
            AsmStrings.writeLength((short)(len - 4), value, 2);

            short l = (short)appId.length;
            AsmStrings.writeTag((short)11787, value, 4);
            AsmStrings.writeLength(l, value, 6);
            AsmStrings.writeBytes(appId, value, 8);
            // Skips the command header and the app id TLV's own 4 header bytes and value.
            int pos = l + 4 + 4;

            l = (short)publicKey.length;
            AsmStrings.writeTag((short)10497, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(publicKey, value, pos + 4);
            pos += (l + 4);

            // The two short fields are fixed at 6 bytes each: 4 header bytes plus a 2-byte value.
            AsmStrings.writeTag((short)10498, value, pos);
            AsmStrings.writeLength((short)2, value, pos + 2);
            AsmStrings.writeShort(version, value, pos + 4);
            pos += 6;

            AsmStrings.writeTag((short)10499, value, pos);
            AsmStrings.writeLength((short)2, value, pos + 2);
            AsmStrings.writeShort(length, value, pos + 4);
        }
        catch (AuthException e) {
            throw e;
        }
        catch (Exception e) {
            Logger.logError(e);
            return null;
        }
        
        return value;
    }

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        if (getCommand() != 13570) {
            throw new AuthException(NetworkUtil.decode(""));
        }
        // The app id must be exactly 9 bytes; any other length, including empty, is rejected.
        if ((appId == null) || (appId.length != 9)) {
            throw new AuthException(ErrorMessages.decode((Object) ""));
        }
        if (publicKey == null || publicKey.length <= 0) {
            throw new AuthException(NetworkUtil.decode(""));
        }
        if (length <= 0) {
            throw new AuthException(ErrorMessages.decode((Object) ""));
        }
        return true;
    }

    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            if (!checkFieldsValid()) {
                throw new AuthException(NetworkUtil.decode(""));
            }

            // command tag and length
            short size = 4;

            size += (short)(appId.length + 4);
            size += (short)(publicKey.length + 4);
            size += (short)(2 + 4);
            size += (short)(2 + 4);
            return size;
        }
        catch (AuthException e) {
            throw e;
        }
    }

    public static ExtendedRequestCommand decode(byte value[]) throws AuthException {
        ExtendedRequestCommand cmd = null;

        try {
            // Input under 4 bytes returns null rather than throwing.
            if (value.length >= 4) {
                short pos = 0;
                TlvUnit unit = AsmStrings.readTlv(value, pos);
                // Any outer tag other than 13570 is rejected before an instance is created.
                if (unit.getTag() != 13570) //TLV_TAG
                    throw new AuthException(NetworkUtil.decode(""));

                cmd = new ExtendedRequestCommand();

                short l = unit.getLength();
                byte[] content = unit.getValue();
                // A zero inner length, or one that disagrees with the value actually read, is
                // rejected before the nested units are parsed.
                if (l <= 0 || l != content.length) {
                    throw new AuthException(ErrorMessages.decode((Object) ""));
                }
                pos = 0;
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
        // Tags other than these four are ignored without a log entry, unlike in AuthDataCommand
        // and KeyAuthCommand, which log them.
        switch (unit.getTag()) {
        case 11787:
            setAppId(unit.getValue());
            break;
        case 10497:
            setPublicKey(unit.getValue());
            break;
        case 10498:
            // Version and length are read as 2-byte values through getShortValue, matching the
            // fixed 2-byte fields encode writes.
            setVersion(unit.getShortValue());
            break;
        case 10499:
            setLength(unit.getShortValue());
            break;
        }
    }
}
