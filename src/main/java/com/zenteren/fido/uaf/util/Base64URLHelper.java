/*
 * Null-passing wrappers over Android's Base64, with one flag set shared by encoding and decoding.
 */
package com.zenteren.fido.uaf.util;

import android.util.Base64;

/**
 * base64url as UAF uses it (RFC 4648 section 5): URL-safe alphabet, no padding, no line breaks.
 */
public final class Base64URLHelper {

	/**
	 * Example: the bytes 0xFB 0xFF encode here as "-_8", where standard Base64 gives "+/8=".
	 */
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

	private Base64URLHelper() {
	}

	/**
	 * Null gives null.
	 */
	public static String encodeToString(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, FLAGS);
	}

	/**
	 * Accepts text with or without padding. Null gives null; text outside the alphabet throws
	 * IllegalArgumentException.
	 */
	public static byte[] decode(String text) {
		if (text == null) {
			return null;
		}
		return Base64.decode(text, FLAGS);
	}
}
