/*
 * Gson binding target read by PolicyMatcher.matches, which skips every null field.
 */
package com.zenteren.fido.uaf.protocol;

import java.util.List;

/**
 * One criterion of a UAF policy. A field left out of the JSON stays null and does not restrict.
 */
public class MatchCriteria {

	private String[] aaid;
	private String[] vendorID;
	private String[] keyIDs;
	/**
	 * Boxed types let null mean "not set". A primitive would read an absent field as 0, and a mask
	 * of 0 matches nothing.
	 */
	private Integer userVerification;
	private Short keyProtection;
	private Short matcherProtection;
	private Integer attachmentHint;
	private Short tcDisplay;
	private List<Short> authenticationAlgorithms;
	private String[] assertionSchemes;
	/**
	 * Passes when any one of the authenticator's types is listed.
	 */
	private List<Short> attestationTypes;
	/**
	 * authenticatorVersion and exts have no getters and take no part in matching.
	 */
	private Short authenticatorVersion;
	private Extension[] exts;

	public String[] getAaid() {
		return aaid;
	}

	public String[] getVendorID() {
		return vendorID;
	}

	public String[] getKeyIDs() {
		return keyIDs;
	}

	public Integer getUserVerification() {
		return userVerification;
	}

	public Short getKeyProtection() {
		return keyProtection;
	}

	public Short getMatcherProtection() {
		return matcherProtection;
	}

	public Integer getAttachmentHint() {
		return attachmentHint;
	}

	public Short getTcDisplay() {
		return tcDisplay;
	}

	public List<Short> getAuthenticationAlgorithms() {
		return authenticationAlgorithms;
	}

	public String[] getAssertionSchemes() {
		return assertionSchemes;
	}

	public List<Short> getAttestationTypes() {
		return attestationTypes;
	}
}
