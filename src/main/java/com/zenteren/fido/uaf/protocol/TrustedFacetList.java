/*
 * Gson binding target for isTrustedFacet; a missing trustedFacets member leaves the array null,
 * which admits no facet.
 */
package com.zenteren.fido.uaf.protocol;

/**
 * The document an appID URL serves: {"trustedFacets": [{version, ids}, ...]}.
 */
public class TrustedFacetList {

	private TrustedFacets[] trustedFacets;

	public TrustedFacets[] getTrustedFacets() {
		return trustedFacets;
	}
}
