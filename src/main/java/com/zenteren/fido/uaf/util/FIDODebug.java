package com.zenteren.fido.uaf.util;

import java.util.Objects;

/**
 * Comparison used when checking assertions field by field.
 */
public final class FIDODebug {

	private FIDODebug() {
	}

	/**
	 * Null-safe; arrays, also nested ones, are compared element by element.
	 */
	public static boolean equal(Object a, Object b) {
		return Objects.deepEquals(a, b);
	}
}
