/*
 * Static null-or-empty checks on strings; the private constructor keeps the class from being
 * instantiated.
 */
package com.zenteren.fido.lib.common.util;

/**
 * String checks shared by the UAF library and the SDK.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
