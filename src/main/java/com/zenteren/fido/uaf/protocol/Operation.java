/*
 * Gson maps the header's op string to these constants by name, so spelling and case must stay as
 * written. An unknown op binds to null and fails every op check.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * The UAF operations, spelt as in the JSON header's "op".
 */
public enum Operation {
	Reg, Auth, Dereg
}
