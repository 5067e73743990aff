/*
 * Reads and writes 16- and 32-bit little-endian fields. Bounds checks turn out-of-range access
 * into AuthException instead of ArrayIndexOutOfBoundsException.
 */
package com.zenteren.fido.uaf.util;

import com.zenteren.fido.uaf.auth.common.AuthException;

/**
 * Reads and writes UAF TLV fields. Tags, lengths and UINT16/UINT32 values are little-endian
 * (FIDO UAF Authenticator Commands, TLV encoding); offsets are absolute indexes into the buffer.
 */
public final class TLVHelper {

	private TLVHelper() {
	}

	public static void setTag(short tag, byte[] buf, int off) throws AuthException {
		setShortValue(tag, buf, off);
	}

	public static void setLength(short length, byte[] buf, int off) throws AuthException {
		setShortValue(length, buf, off);
	}

	/**
	 * Copies all of value to buf at off.
	 */
	public static void setValue(byte[] value, byte[] buf, int off) throws AuthException {
		// The whole value must fit, and a null value is refused rather than writing nothing.
		if (value == null || off < 0 || off + value.length > buf.length) {
			throw new AuthException("TLV value does not fit the buffer");
		}
		System.arraycopy(value, 0, buf, off, value.length);
	}

	public static void setShortValue(short value, byte[] buf, int off) throws AuthException {
		check(buf, off, 2);
		// Low byte first: 0x1234 becomes buf[off] = 0x34 and buf[off + 1] = 0x12.
		buf[off] = (byte) value;
		buf[off + 1] = (byte) (value >> 8);
	}

	public static void setIntValue(int value, byte[] buf, int off) throws AuthException {
		check(buf, off, 4);
		for (int i = 0; i < 4; i++) {
			buf[off + i] = (byte) (value >> (8 * i));
		}
	}

	/**
	 * Reads an unsigned 16-bit value (a tag, a length or a UINT16).
	 */
	public static int getShortValue(byte[] buf, int off) throws AuthException {
		check(buf, off, 2);
		// Masking with 0xFF keeps each byte unsigned, so bytes FF FF read as 65535, not -1.
		return (buf[off] & 0xFF) | ((buf[off + 1] & 0xFF) << 8);
	}

	public static int getIntValue(byte[] buf, int off) throws AuthException {
		check(buf, off, 4);
		int value = 0;
		// Builds the value from the highest byte down. Bytes 01 00 00 80 give 0x80000001, which is
		// negative as a Java int, so values of 2^31 and above come back negative.
		for (int i = 3; i >= 0; i--) {
			value = (value << 8) | (buf[off + i] & 0xFF);
		}
		return value;
	}

	private static void check(byte[] buf, int off, int size) throws AuthException {
		// Example: a 10-byte buffer allows a 2-byte field at off 8 but not at off 9.
		if (buf == null || off < 0 || off + size > buf.length) {
			throw new AuthException("TLV field out of the buffer");
		}
	}
}
