/*
 * Holds one authenticator's description in fields that only setters fill; the class has no
 * getters. Gson reads the fields when DiscoveryData is turned into JSON, so each field name
 * becomes its JSON key. An unset object field stays null, and Gson leaves it out.
 */
package com.zenteren.fido.uaf.application;

import com.zenteren.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.zenteren.fido.uaf.protocol.Version;

import java.util.List;

/**
 * An available authenticator as the discovery data lists it (UAF Client API Authenticator).
 */
public class Authenticator {

	private String title;
	private String aaid;
	private String description;
	private Version[] supportedUAFVersions;
	private String assertionScheme;
	/**
	 * Primitive fields such as this one are always written, as 0 or false when never set, unlike
	 * the object fields.
	 */
	private short authenticationAlgorithm;
	/**
	 * A List of Short serializes as a JSON array of numbers.
	 */
	private List<Short> attestationTypes;
	private int userVerification;
	private short keyProtection;
	private short matcherProtection;
	private int attachmentHint;
	/**
	 * Written under the key isSecondFactorOnly, the field's own name, since no naming annotation
	 * is present.
	 */
	private boolean isSecondFactorOnly;
	private short tcDisplay;
	private String tcDisplayContentType;
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	private String icon;
	private String[] supportedExtensionIDs;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
		this.supportedUAFVersions = supportedUAFVersions;
	}

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public void setAuthenticationAlgorithm(short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}

	public void setAttestationTypes(List<Short> attestationTypes) {
		this.attestationTypes = attestationTypes;
	}

	public void setUserVerification(int userVerification) {
		this.userVerification = userVerification;
	}

	public void setKeyProtection(short keyProtection) {
		this.keyProtection = keyProtection;
	}

	public void setMatcherProtection(short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public void setAttachmentHint(int attachmentHint) {
		this.attachmentHint = attachmentHint;
	}

	public void setIsSecondFactorOnly(boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}

	public void setTcDisplay(short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}

	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}
}
