/*
 * Base class for the request handlers. parse validates the header and challenge of the selected
 * request and stores its header. prepare, run from a subclass's process, checks the facet and
 * encodes the final challenge. State passes through fields: parse sets header, the setters supply
 * authenticators and the trusted facet list, and prepare writes finalChallengeParams. That order
 * matters, because prepare reads the appID from the stored header.
 */
package com.zenteren.fido.uaf.processor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.application.UAFMessage;
import com.zenteren.fido.uaf.exception.ErrorCode;
import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.zenteren.fido.uaf.protocol.ChannelBinding;
import com.zenteren.fido.uaf.protocol.FinalChallengeParams;
import com.zenteren.fido.uaf.protocol.Operation;
import com.zenteren.fido.uaf.protocol.OperationHeader;
import com.zenteren.fido.uaf.protocol.TrustedFacetList;
import com.zenteren.fido.uaf.protocol.TrustedFacets;
import com.zenteren.fido.uaf.util.Base64URLHelper;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * What the client does alike for a registration and an authentication request: choose the
 * version 1.0 request, check the caller's facet against the appID, build the final challenge
 * (FIDO UAF protocol, AppID and Facets).
 */
abstract class RequestProcessor {

	/**
	 * One shared instance; Gson objects can be used from several threads.
	 */
	static final Gson GSON = new Gson();

	/** The challenge's length limits in characters (UAF protocol, ServerChallenge). */
	static final int MIN_CHALLENGE_LENGTH = 8;
	static final int MAX_CHALLENGE_LENGTH = 64;

	protected OperationHeader header;
	protected AuthenticatorInfo[] authenticatorInfos;
	private String trustedFacets;
	private String finalChallengeParams;

	/**
	 * The version 1.0 request of the message as type; its op must be op and its challenge
	 * present and within the spec's length, else UafException(PROTOCOL_ERROR).
	 */
	<T> T parse(String uafProtocolMessage, Operation op, Class<T> type) throws UafException {
		JsonObject request = UAFMessage.selectRequest(uafProtocolMessage);
		// header is stored before any check, so getAppID and getOperation reflect the last message
		// parsed even when parse then throws.
		header = UAFMessage.header(request);
		if (header.getOp() != op) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "Not a " + op + " request");
		}
		// The challenge is read from the raw JSON so it can be checked before typed binding; a
		// missing or non-primitive member counts as absent. The limits are inclusive: 8 and 64
		// characters pass, 7 and 65 fail.
		String challenge = request.has("challenge") && request.get("challenge").isJsonPrimitive()
				? request.get("challenge").getAsString() : null;
		if (challenge == null || challenge.length() < MIN_CHALLENGE_LENGTH || challenge.length() > MAX_CHALLENGE_LENGTH) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "Bad challenge");
		}
		try {
			return GSON.fromJson(request, type);
		} catch (JsonParseException e) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, e.getMessage());
		}
	}

	public String getAppID() {
		return header == null ? null : header.getAppID();
	}

	public Operation getOperation() {
		return header == null ? null : header.getOp();
	}

	public void setAuthenticatorInfos(AuthenticatorInfo[] authenticatorInfos) {
		this.authenticatorInfos = authenticatorInfos;
	}

	/**
	 * The trusted facet list fetched from the appID URL, as JSON.
	 */
	public void setTrustedFacets(String trustedFacets) {
		this.trustedFacets = trustedFacets;
	}

	/**
	 * The base64url final challenge params, set by process.
	 */
	public String getFinalChallengeParams() {
		return finalChallengeParams;
	}

	/**
	 * Checks the facet and builds the final challenge; returns the appID in effect (the facetID
	 * when the request names none).
	 */
	String prepare(String facetID, String challenge, String channelBindings) throws UafException {
		// An empty appID in the header makes the facet its own appID, and no facet check runs.
		String appID = getAppID();
		if (StringUtil.isEmpty(appID)) {
			appID = facetID;
		} else if (!isTrustedFacet(appID, facetID)) {
			throw new UafException(ErrorCode.UNTRUSTED_FACET_ID, facetID);
		}

		ChannelBinding channelBinding = null;
		if (StringUtil.isNotEmpty(channelBindings)) {
			try {
				channelBinding = GSON.fromJson(channelBindings, ChannelBinding.class);
			} catch (JsonParseException e) {
				throw new UafException(ErrorCode.PROTOCOL_ERROR, "Bad channel binding");
			}
		}
		// An absent or empty binding still yields a ChannelBinding, which Gson writes as an empty
		// object, so the channelBinding member is always present.
		if (channelBinding == null) {
			channelBinding = new ChannelBinding();
		}
		// The value is serialised to JSON, then to UTF-8 bytes, then to base64url. Any change to
		// FinalChallengeParams' fields changes this encoded text.
		String fcParams = GSON.toJson(new FinalChallengeParams(appID, challenge, facetID, channelBinding));
		finalChallengeParams = Base64URLHelper.encodeToString(fcParams.getBytes(StandardCharsets.UTF_8));
		return appID;
	}

	/**
	 * A facet is trusted for the appID when it is the appID itself, an https origin on the appID's
	 * host, or listed in the version 1.0 entry of the trusted facet list.
	 */
	boolean isTrustedFacet(String appID, String facetID) {
		if (facetID == null) {
			return false;
		}
		// Identical strings pass without parsing, which also covers appIDs that are not URIs.
		if (facetID.equals(appID)) {
			return true;
		}
		try {
			URI app = new URI(appID);
			URI facet = new URI(facetID);
			if ("https".equalsIgnoreCase(facet.getScheme()) && "https".equalsIgnoreCase(app.getScheme())
					&& facet.getHost() != null && facet.getHost().equalsIgnoreCase(app.getHost())) {
				return true;
			}
		} catch (Exception e) {
			// not URLs: only the trusted facet list can admit the facet
		}
		if (StringUtil.isEmpty(trustedFacets)) {
			return false;
		}
		TrustedFacetList list;
		try {
			// The list is parsed again on every call; malformed JSON means untrusted rather than
			// an error.
			list = GSON.fromJson(trustedFacets, TrustedFacetList.class);
		} catch (JsonParseException e) {
			return false;
		}
		if (list == null || list.getTrustedFacets() == null) {
			return false;
		}
		for (TrustedFacets facets : list.getTrustedFacets()) {
			// Only version 1.0 entries are consulted, and ids must equal the facet exactly, case
			// included.
			if (facets == null || facets.getVersion() == null || !facets.getVersion().isV10() || facets.getIds() == null) {
				continue;
			}
			for (String id : facets.getIds()) {
				if (facetID.equals(id)) {
					return true;
				}
			}
		}
		return false;
	}
}
