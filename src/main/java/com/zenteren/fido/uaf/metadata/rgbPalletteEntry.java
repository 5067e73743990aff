/*
 * Holds the r, g and b values of one palette color; toString is its only behavior.
 */
package com.zenteren.fido.uaf.metadata;

/**
 * One PNG palette entry (FIDO UAF metadata, rgbPalletteEntry).
 */
public class rgbPalletteEntry {

	private short r;
	private short g;
	private short b;

	@Override
	public String toString() {
		return "rgbPalletteEntry [r=" + r + ", g=" + g + ", b=" + b + "]";
	}
}
