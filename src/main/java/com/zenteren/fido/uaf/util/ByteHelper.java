/*
 * Turns byte arrays into hex text through a lookup table, and tests arrays for emptiness.
 */
package com.zenteren.fido.uaf.util;

/**
 * Byte array helpers. The hex text is upper-case; it is also used as a database key, so the case
 * must not change.
 */
public final class ByteHelper {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ByteHelper() {
	}

	/**
	 * Null gives "", so callers may log a value before checking it.
	 */
	public static String byteArrayToHexString(byte[] b) {
		if (b == null) {
			return "";
		}
		char[] out = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			// The mask after the shift removes sign extension. Byte 0xA5 is -91, and -91 >> 4 is
			// -6, whose low four bits, 0xA, pick 'A'. The low nibble gives '5', so the pair is
			// "A5".
			out[i * 2] = HEX[(b[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX[b[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * True for null or a zero-length array.
	 */
	public static boolean isEmpty(byte[] b) {
		return b == null || b.length == 0;
	}
}
