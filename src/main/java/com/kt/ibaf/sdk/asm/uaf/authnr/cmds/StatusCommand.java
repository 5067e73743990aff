/*
 * Writes and reads a fixed binary record rather than TLVs: two 4-byte ints, five single bytes,
 * then an optional trailing payload. calcTLVSize returns 13 plus the payload length. decode calls
 * it on an empty instance to require at least 13 input bytes. No field is validated, and
 * setTLVUnit does nothing because the record has no tagged units.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;

public class StatusCommand extends TlvCommand {
    private int width;
    private int height;
    private byte bitDepth;
    private byte colorType;
    private byte compression;
    private byte filter;
    private byte interlace;
    private byte[] payload;

    @Override
    public byte[] encode() throws AuthException {
        byte value[] = null;
        try {
            short len = calcTLVSize();
            value = new byte[len];
            // Layout: width at offset 0, height at 4, the five byte fields at 8 through 12, and
            // the payload from 13 on.
            AsmStrings.writeInt(width, value, 0);
            AsmStrings.writeInt(height, value, 4);
            value[8] = bitDepth;
            value[9] = colorType;
            value[10] = compression;
            value[11] = filter;
            value[12] = interlace;
            // A null payload leaves the record at exactly 13 bytes.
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
        // Any field values pass, including zero or negative ints and a null payload.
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
            // Example: a 20-byte payload gives 8 + 5 + 20 = 33 bytes.
            return (short)size;
        }
        catch (AuthException e) {
            throw e;
        }
    }

    public static StatusCommand decode(byte value[]) throws AuthException {
        StatusCommand cmd = new StatusCommand();

        // A fresh instance has no payload, so this compares against the fixed 13-byte minimum;
        // shorter input returns null.
        if (value.length >= cmd.calcTLVSize()) {
            int pos = 0;
            cmd.setWidth(AsmStrings.readInt(value, pos));
            pos += 4;
            cmd.setHeight(AsmStrings.readInt(value, pos));
            pos += 4;
            cmd.setBitDepth(value[pos]);
            pos += 1;
            cmd.setColorType(value[pos]);
            pos += 1;
            cmd.setCompression(value[pos]);
            pos += 1;
            cmd.setFilter(value[pos]);
            pos += 1;
            cmd.setInterlace(value[pos]);
            pos += 1;
            // Every byte from offset 13 on becomes the payload; input of exactly 13 bytes leaves
            // the payload null.
            if (value.length > pos) {
                cmd.setPayload(AsmStrings.readBytes(value, pos, value.length - pos));
            }
        }
        else {
            cmd = null;
        }
        return cmd;
    }

    /**
     * No-op, because this record is read by fixed offsets in decode and has no tagged units to
     * route.
     */
    @Override
    protected void setTLVUnit(TlvUnit unit) throws AuthException {
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public byte getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(byte bitDepth) {
        this.bitDepth = bitDepth;
    }

    public byte getColorType() {
        return colorType;
    }

    public void setColorType(byte colorType) {
        this.colorType = colorType;
    }

    public byte getCompression() {
        return compression;
    }

    public void setCompression(byte compression) {
        this.compression = compression;
    }

    public byte getFilter() {
        return filter;
    }

    public void setFilter(byte filter) {
        this.filter = filter;
    }

    public byte getInterlace() {
        return interlace;
    }

    public void setInterlace(byte interlace) {
        this.interlace = interlace;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
