/*
 * Holds a sign response's status and either a list of key handle entries or one assertion, and
 * converts it to and from the 0x3603 element. encode sizes the buffer through calcTLVSize, which
 * runs checkFieldsValid, then writes header, status and payload at the same offsets the size
 * counted. parse feeds every child of the outer value to setTLVUnit without running the checks.
 * When both a list and an assertion are set, only the list is sized and written.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;

import java.util.ArrayList;

/**
 * TAG_UAFV1_SIGN_CMD_RESPONSE (0x3603): the status (0x2808) and, on success, either the user
 * names with their key handles to choose from (0x3802 each) or the authenticator's assertion
 * (0x280F holding the 0x3E02 assertion). A failure carries only the status.
 */
public class SignResponse extends TlvCommand {
    private short status;
    private ExtendedAuthCommand assertion;
    private ArrayList<KeyHandleEntry> keyHandles;

    public SignResponse() {
        setCommandTag((short) 0x3603);
    }

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        if (status < 0) {
            throw new AuthException("Negative sign status");
        }
        // A success must carry something to send; a failure status needs neither.
        if (status == 0 && assertion == null && keyHandles == null) {
            throw new AuthException("Sign response without assertion or key handles");
        }
        return true;
    }

    @Override
    protected short calcTLVSize() throws AuthException {
        checkFieldsValid();
        // 4 bytes of outer header plus the status element: 4 header bytes and a 2-byte value.
        int size = 4 + 6;
        if (status == 0) {
            if (keyHandles != null) {
                for (KeyHandleEntry entry : keyHandles) {
                    // Example: a 5-byte user name and a 32-byte key handle give entrySize 45, so
                    // the 0x3802 element takes 49 and the total is 59.
                    size += 4 + entrySize(entry);
                }
            } else {
                // The assertion is encoded here for its length and again in encode to write it.
                size += 4 + assertion.encode().length;
            }
        }
        return (short) size;
    }

    private static int entrySize(KeyHandleEntry entry) {
        // The value of one 0x3802 element: a header and the user name, then a header and the key
        // handle.
        return 4 + entry.getUserName().length + 4 + entry.getKeyHandle().length;
    }

    @Override
    public byte[] encode() throws AuthException {
        short size = calcTLVSize();
        byte[] data = new byte[size];
        AsmStrings.writeTag(getCommand(), data, 0);
        // The outer length leaves out its own 4-byte header: 55 for the 59-byte example.
        AsmStrings.writeLength((short) (size - 4), data, 2);
        AsmStrings.writeTag((short) 0x2808, data, 4);
        AsmStrings.writeLength((short) 2, data, 6);
        AsmStrings.writeShort(status, data, 8);
        int pos = 10;
        // A failure status sized the buffer at 10 bytes, which are now all written.
        if (status != 0) {
            return data;
        }
        if (keyHandles != null) {
            for (KeyHandleEntry entry : keyHandles) {
                AsmStrings.writeTag((short) 0x3802, data, pos);
                AsmStrings.writeLength((short) entrySize(entry), data, pos + 2);
                pos += 4;
                pos = writeElement((short) 0x2806, entry.getUserName(), data, pos);
                pos = writeElement((short) 0x2801, entry.getKeyHandle(), data, pos);
            }
        } else {
            writeElement((short) 0x280F, assertion.encode(), data, pos);
        }
        return data;
    }

    /**
     * Writes one tag-length-value at pos and returns the offset just after it, so calls can be
     * chained.
     */
    private static int writeElement(short tag, byte[] value, byte[] data, int pos) throws AuthException {
        AsmStrings.writeTag(tag, data, pos);
        AsmStrings.writeLength((short) value.length, data, pos + 2);
        AsmStrings.writeBytes(value, data, pos + 4);
        return pos + 4 + value.length;
    }

    @Override
    protected void setTLVUnit(TlvUnit tlv) throws AuthException {
        switch (tlv.getTag()) {
            case 0x2808:
                // getShortValue reads the first two value bytes little-endian; a shorter value
                // throws from ByteBuffer.
                status = tlv.getShortValue();
                break;
            case 0x280F:
                assertion = ExtendedAuthCommand.decode(tlv.getValue());
                break;
            case 0x3802:
                // User name and key handle are taken by position, first and second child, without
                // checking their tags; each 0x3802 adds an entry in the order met.
                byte[] value = tlv.getValue();
                TlvUnit userName = AsmStrings.readTlv(value, 0);
                TlvUnit keyHandle = AsmStrings.readTlv(value, userName.getTotalLength());
                if (keyHandles == null) {
                    keyHandles = new ArrayList<>();
                }
                keyHandles.add(new KeyHandleEntry(userName.getValue(), keyHandle.getValue()));
                break;
            // Unknown tags are skipped, so extra elements don't stop parsing.
            default:
                break;
        }
    }

    public static SignResponse parse(byte[] data) throws AuthException {
        TlvUnit tlv = AsmStrings.readTlv(data, 0);
        if (tlv.getTag() != 0x3603) {
            throw new AuthException("Not a sign response: " + tlv.getTag());
        }
        SignResponse response = new SignResponse();
        byte[] value = tlv.getValue();
        int pos = 0;
        while (pos < value.length) {
            TlvUnit child = AsmStrings.readTlv(value, pos);
            response.setTLVUnit(child);
            pos += child.getTotalLength();
        }
        return response;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public ExtendedAuthCommand getAssertion() {
        return assertion;
    }

    public void setExtendedAuth(ExtendedAuthCommand assertion) {
        this.assertion = assertion;
    }

    public ArrayList<KeyHandleEntry> getKeyHandleEntries() {
        return keyHandles;
    }

    public void setKeyHandles(ArrayList<KeyHandleEntry> keyHandles) {
        this.keyHandles = keyHandles;
    }
}
