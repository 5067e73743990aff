/*
 * Offers the TLV reads and writes used by the command classes, each a thin call into TLVHelper or
 * Arrays. Many methods are further names that delegate to one another, so changing readTlv,
 * writeTag, writeLength, writeBytes or writeShort changes all their aliases too. The read methods
 * check bounds and copy; the write methods add no checks of their own.
 */
package com.kt.ibaf.sdk.asm.uaf.util;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.util.TLVHelper;

import java.util.Arrays;

/**
 * Reading and writing the UAF TLV of the authenticator commands (little-endian tags, lengths and
 * numbers; offsets are indexes into the buffer), under the names the command classes use. Also a
 * decoder of the SDK's hidden strings, which returns its argument's text unchanged.
 */
public final class AsmStrings {
    private AsmStrings() {
    }

    /** Reads the element (tag, length, value) that starts at offset. */
    public static TlvUnit readTlv(byte[] data, int offset) throws AuthException {
        // The 4-byte header must fit: in a 10-byte array, offset 7 fails while offset 6 passes
        // this check.
        if (data == null || offset < 0 || offset + 4 > data.length) {
            throw new AuthException("No TLV header at " + offset);
        }
        short tag = (short) TLVHelper.getShortValue(data, offset);
        int length = TLVHelper.getShortValue(data, offset + 2);
        // The value must end inside the array: at offset 0 of 10 bytes a length of 6 fits exactly,
        // while a length of 7 throws.
        if (offset + 4 + length > data.length) {
            throw new AuthException("TLV " + tag + " longer than its buffer");
        }
        // The value is copied, so the TlvUnit shares no bytes with data.
        return new TlvUnit(tag, Arrays.copyOfRange(data, offset + 4, offset + 4 + length));
    }

    /**
     * Same as readTlv; the next three methods are further names for it.
     */
    public static TlvUnit parseTlv(byte[] data, int offset) throws AuthException {
        return readTlv(data, offset);
    }

    public static TlvUnit read(byte[] data, int offset) throws AuthException {
        return readTlv(data, offset);
    }

    public static TlvUnit parseHeader(byte[] data, int offset) throws AuthException {
        return readTlv(data, offset);
    }

    public static TlvUnit readCommandHeader(byte[] data, int offset) throws AuthException {
        return readTlv(data, offset);
    }

    /**
     * Writes the tag's 2 bytes at offset; putTag and write(short, ...) reach this same call.
     */
    public static void writeTag(short tag, byte[] buf, int offset) throws AuthException {
        TLVHelper.setTag(tag, buf, offset);
    }

    public static void putTag(short tag, byte[] buf, int offset) throws AuthException {
        writeTag(tag, buf, offset);
    }

    public static void write(short tag, byte[] buf, int offset) throws AuthException {
        writeTag(tag, buf, offset);
    }

    /**
     * Callers pass the value length only; the 4 header bytes aren't counted.
     */
    public static void writeLength(short length, byte[] buf, int offset) throws AuthException {
        TLVHelper.setLength(length, buf, offset);
    }

    public static void putLength(short length, byte[] buf, int offset) throws AuthException {
        writeLength(length, buf, offset);
    }

    /**
     * Copies value into buf at offset; putBytes and write(byte[], ...) delegate here.
     */
    public static void writeBytes(byte[] value, byte[] buf, int offset) throws AuthException {
        TLVHelper.setValue(value, buf, offset);
    }

    public static void putBytes(byte[] value, byte[] buf, int offset) throws AuthException {
        writeBytes(value, buf, offset);
    }

    public static void write(byte[] value, byte[] buf, int offset) throws AuthException {
        writeBytes(value, buf, offset);
    }

    /**
     * putShort and writeShortValue delegate here.
     */
    public static void writeShort(short value, byte[] buf, int offset) throws AuthException {
        TLVHelper.setShortValue(value, buf, offset);
    }

    public static void putShort(short value, byte[] buf, int offset) throws AuthException {
        writeShort(value, buf, offset);
    }

    public static void writeShortValue(short value, byte[] buf, int offset) throws AuthException {
        writeShort(value, buf, offset);
    }

    public static void writeInt(int value, byte[] buf, int offset) throws AuthException {
        TLVHelper.setIntValue(value, buf, offset);
    }

    public static short readShort(byte[] buf, int offset) throws AuthException {
        return (short) TLVHelper.getShortValue(buf, offset);
    }

    public static int readInt(byte[] buf, int offset) throws AuthException {
        return TLVHelper.getIntValue(buf, offset);
    }

    public static byte[] readBytes(byte[] buf, int offset, int length) throws AuthException {
        // Rejects a range that starts before 0, has a negative length or ends past the array, then
        // returns a copy: 3 bytes at offset 8 of a 10-byte array throw.
        if (buf == null || offset < 0 || length < 0 || offset + length > buf.length) {
            throw new AuthException("No " + length + " bytes at " + offset);
        }
        return Arrays.copyOfRange(buf, offset, offset + length);
    }

    /**
     * This and the next two methods cast the argument to String; a non-String throws
     * ClassCastException.
     */
    public static String decode(Object text) {
        return (String) text;
    }

    public static String decodeString(Object text) {
        return (String) text;
    }

    public static String decodeText(Object text) {
        return (String) text;
    }
}
