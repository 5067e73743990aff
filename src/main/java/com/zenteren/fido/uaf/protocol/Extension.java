/*
 * Has no accessors and passes only through Gson binding and serialisation.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * A UAF extension ({id, data, fail_if_unknown}).
 */
public class Extension {

	private String id;
	private String data;
	private boolean fail_if_unknown;
}
