/*
 * Holds one authenticator's capabilities, bound from JSON and then read by policy matching; only
 * keyID can change after binding.
 */
package com.zenteren.fido.uaf.protocol;

import com.zenteren.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;

import java.util.List;

/**
 * An authenticator as the ASM's GetInfo describes it (ASM AuthenticatorInfo, spec names), plus
 * keyID: the keyIDs the authenticator holds for the current appID, filled by the client.
 */
public class AuthenticatorInfo {

	/**
	 * Boxed, so an absent index stays null instead of becoming 0.
	 */
	private Short authenticatorIndex;
	private Version[] asmVersions;
	private String aaid;
	private String assertionScheme;
	/**
	 * Primitive: an absent value reads as 0, which then takes part in algorithm matching like any
	 * other number.
	 */
	private short authenticationAlgorithm;
	private List<Short> attestationTypes;
	/**
	 * userVerification, keyProtection, matcherProtection, attachmentHint and tcDisplay are bit
	 * fields that PolicyMatcher tests with bitwise AND. An absent value reads as 0 and so meets no
	 * criterion that sets the field.
	 */
	private int userVerification;
	private short keyProtection;
	private short matcherProtection;
	private int attachmentHint;
	private boolean isSecondFactorOnly;
	private String[] supportedExtensionIDs;
	/**
	 * Zero means no transaction display; canDisplay then rejects the authenticator whenever
	 * transactions are present.
	 */
	private short tcDisplay;
	/**
	 * A single content type, compared by exact string equality with each transaction's type.
	 */
	private String tcDisplayContentType;
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	private String title;
	private String description;
	private String icon;
	/**
	 * Matched against a criterion's keyIDs; null makes every keyIDs criterion fail.
	 */
	private String[] keyID;

	public Short getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	public Version[] getAsmVersions() {
		return asmVersions;
	}

	public String getAaid() {
		return aaid;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	public short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	public List<Short> getAttestationTypes() {
		return attestationTypes;
	}

	public int getUserVerification() {
		return userVerification;
	}

	public short getKeyProtection() {
		return keyProtection;
	}

	public short getMatcherProtection() {
		return matcherProtection;
	}

	public int getAttachmentHint() {
		return attachmentHint;
	}

	public boolean isSecondFactorOnly() {
		return isSecondFactorOnly;
	}

	public String[] getSupportedExtensionIDs() {
		return supportedExtensionIDs;
	}

	public short getTcDisplay() {
		return tcDisplay;
	}

	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public String[] getKeyID() {
		return keyID;
	}

	public void setKeyID(String[] keyID) {
		this.keyID = keyID;
	}
}
