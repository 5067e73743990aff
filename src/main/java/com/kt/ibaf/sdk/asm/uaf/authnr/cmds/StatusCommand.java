package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;

public class StatusCommand extends TlvCommand {
    private int sequence;
    private int timestamp;
    private byte type;
    private byte version;
    private byte index;
    private byte count;
    private byte status;
    private byte[] payload;

    @Override
    public byte[] encode() throws AuthException {
        byte value[] = null;
        try {
            short len = calcTLVSize();
            value = new byte[len];
            AsmStrings.writeInt(sequence, value, 0);
            AsmStrings.writeInt(timestamp, value, 4);
            value[8] = type;
            value[9] = version;
            value[10] = index;
            value[11] = count;
            value[12] = status;
            if (payload != null) {
                AsmStrings.writeBytes(payload, value, 13);
            }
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
        return true;
    }

    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            checkFieldsValid();
            // two int fields followed by five single-byte fields
            short size = (short)8;
            size += (short)5;
            if (payload != null) {
                size += payload.length;
            }
            return (short)size;
        }
        catch (AuthException e) {
            throw e;
        }
    }

    public static StatusCommand decode(byte value[]) throws AuthException {
        StatusCommand cmd = new StatusCommand();

        if (value.length >= cmd.calcTLVSize()) {
            int pos = 0;
            cmd.setSequence(AsmStrings.readInt(value, pos));
            pos += 4;
            cmd.setTimestamp(AsmStrings.readInt(value, pos));
            pos += 4;
            cmd.setType(value[pos]);
            pos += 1;
            cmd.setVersion(value[pos]);
            pos += 1;
            cmd.setIndex(value[pos]);
            pos += 1;
            cmd.setCount(value[pos]);
            pos += 1;
            cmd.setStatus(value[pos]);
            pos += 1;
            if (value.length > pos) {
                cmd.setPayload(AsmStrings.readBytes(value, pos, value.length - pos));
            }
        }
        else {
            cmd = null;
        }
        return cmd;
    }

    @Override
    protected void setTLVUnit(TlvUnit unit) throws AuthException {
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public byte getCount() {
        return count;
    }

    public void setCount(byte count) {
        this.count = count;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
