/*
 * Bound by Gson through the no-argument constructor or built directly; a missing major or minor
 * reads as 0.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * A UAF protocol or ASM version ({major, minor}).
 */
public class Version {

	private short major;
	private short minor;

	public Version() {
	}

	public Version(short major, short minor) {
		this.major = major;
		this.minor = minor;
	}

	public short getMajor() {
		return major;
	}

	public short getMinor() {
		return minor;
	}

	/**
	 * True for version 1.0, the only one this library speaks.
	 */
	public boolean isV10() {
		// Example: {1, 0} gives true; {1, 1} gives false, as does {0, 0}, which is what an empty
		// object binds to.
		return major == 1 && minor == 0;
	}
}
