/*
 * Gson binding target. Only contentType is read, by PolicyMatcher.canDisplay, which compares it
 * exactly with an authenticator's display content type.
 */
package com.zenteren.fido.uaf.protocol;

import com.zenteren.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;

/**
 * A transaction to be confirmed: its content type, the base64url content and, for images, the
 * display characteristics.
 */
public class Transaction {

	private String contentType;
	private String content;
	private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;

	public String getContentType() {
		return contentType;
	}
}
