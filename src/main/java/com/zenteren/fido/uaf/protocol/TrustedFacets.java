/*
 * isTrustedFacet skips an entry whose version is null or not 1.0, or whose ids are null, and
 * compares ids exactly.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * The facets trusted for one protocol version ({version, ids}), an entry of the trusted facet
 * list that the appID URL serves ({"trustedFacets": [...]}).
 */
public class TrustedFacets {

	private Version version;
	private String[] ids;

	public Version getVersion() {
		return version;
	}

	public String[] getIds() {
		return ids;
	}
}
