/*
 * Holds a tag and a value array and derives the rest from them: the length from the value's size,
 * and the total from that length plus the 4 header bytes. The value array is kept as given, not
 * copied.
 */
package com.kt.ibaf.sdk.asm.uaf.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One TLV element of a UAF authenticator command (FIDO UAF Authenticator Commands, TLV
 * encoding): 2-byte tag, 2-byte length of the value, then the value, all little-endian.
 */
public class TlvUnit {
    private final short tag;
    private final short length;
    private final byte[] value;

    public TlvUnit(short tag, byte[] value) {
        this.tag = tag;
        this.length = (short) value.length;
        this.value = value;
    }

    public short getTag() {
        return tag;
    }

    /** The tag, read as the command code of a command's outer element. */
    public short getCommandCode() {
        return tag;
    }

    public short getLength() {
        return length;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * Reads the first 2 value bytes little-endian, so the value needs at least 2 bytes;
     * getIntValue needs 4.
     */
    public short getShortValue() {
        return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    public int getIntValue() {
        return ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** The whole element: header and value. */
    public short getTotalLength() {
        // A 32-byte value gives 36.
        return (short) (4 + length);
    }

    public short getSize() {
        return getTotalLength();
    }

    public short getEncodedSize() {
        return getTotalLength();
    }
}
