/*
 * Null-passing wrappers over Android's Base64 using the standard alphabet with padding. NO_WRAP
 * stops the encoder from inserting line breaks.
 */
package com.zenteren.fido.uaf.util;

import android.util.Base64;

/**
 * Standard Base64 with padding, on one line.
 */
public final class Base64Helper {

	private Base64Helper() {
	}

	public static String encodeToString(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		if (text == null) {
			return null;
		}
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
