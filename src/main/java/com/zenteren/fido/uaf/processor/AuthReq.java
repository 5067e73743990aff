/*
 * Handles an authentication request in two calls: parseMessage stores the checked request, and
 * process then prepares the final challenge for the caller's facet and matches the policy against
 * the authenticators the parent class holds.
 */
package com.zenteren.fido.uaf.processor;

import com.zenteren.fido.uaf.exception.ErrorCode;
import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.protocol.AuthenticationRequest;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.zenteren.fido.uaf.protocol.Operation;

/**
 * The client's handling of a UAF authentication request: parse and check it, check the caller's
 * facet, build the final challenge and find the authenticators the policy accepts, by keyID too,
 * and able to show the transaction when there is one.
 */
public class AuthReq extends RequestProcessor {

	private AuthenticationRequest request;

	public AuthReq() {
	}

	/**
	 * Chooses and checks the version 1.0 authentication request of the protocol message.
	 */
	public void parseMessage(String uafProtocolMessage) throws UafException {
		// RequestProcessor.parse gets the expected operation and the class to read the chosen
		// entry into.
		AuthenticationRequest parsed = parse(uafProtocolMessage, Operation.Auth, AuthenticationRequest.class);
		if (parsed.getPolicy() == null) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "Request without policy");
		}
		// Assigned only after the policy check, so a failed parse leaves any earlier request in
		// place.
		request = parsed;
	}

	/**
	 * @param facetId the caller's facet ID
	 * @param channelBindings the channel binding JSON, may be null
	 * @return the acceptable combinations of the authenticators set before (those registered
	 *         for the appID, with their keyIDs)
	 */
	public AuthenticatorInfo[][] process(String facetId, String channelBindings) throws UafException {
		// process needs an earlier successful parseMessage.
		if (request == null) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "No request parsed");
		}
		// prepare runs before matching, so if it throws, no matching happens and nothing is
		// returned.
		prepare(facetId, request.getChallenge(), channelBindings);
		return PolicyMatcher.match(request.getPolicy(), authenticatorInfos, request.getTransaction());
	}

	public AuthenticationRequest getAuthReq() {
		return request;
	}
}
