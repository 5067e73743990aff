/*
 * Validates a registration message and then, once device details are known, turns it into the
 * final challenge and the acceptable authenticator combinations. parseMessage must succeed before
 * process. setAuthenticatorInfos, and setTrustedFacets when the facet must be found in the list,
 * are read inside process and so must be called before it. process leaves the encoded final
 * challenge in the base class for getFinalChallengeParams.
 */
package com.zenteren.fido.uaf.processor;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.exception.ErrorCode;
import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.zenteren.fido.uaf.protocol.Operation;
import com.zenteren.fido.uaf.protocol.RegistrationRequest;

/**
 * The client's handling of a UAF registration request: parse and check it, check the caller's
 * facet, build the final challenge and find the authenticators the policy accepts.
 */
public class RegReq extends RequestProcessor {

	/** The username's length limit in characters (UAF protocol, RegistrationRequest). */
	static final int MAX_USERNAME_LENGTH = 128;

	private RegistrationRequest request;

	public RegReq() {
	}

	/**
	 * Chooses and checks the version 1.0 registration request of the protocol message.
	 */
	public void parseMessage(String uafProtocolMessage) throws UafException {
		RegistrationRequest parsed = parse(uafProtocolMessage, Operation.Reg, RegistrationRequest.class);
		// An empty username fails, as does one over the limit: 128 characters pass, 129 fail.
		if (StringUtil.isEmpty(parsed.getUsername()) || parsed.getUsername().length() > MAX_USERNAME_LENGTH) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "Bad username");
		}
		if (parsed.getPolicy() == null) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "Request without policy");
		}
		request = parsed;
	}

	/**
	 * @param facetId the caller's facet ID
	 * @param channelBindings the channel binding JSON, may be null
	 * @return the acceptable combinations of the authenticators set before
	 */
	public AuthenticatorInfo[][] process(String facetId, String channelBindings) throws UafException {
		if (request == null) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "No request parsed");
		}
		prepare(facetId, request.getChallenge(), channelBindings);
		// Null transactions: registration carries no transaction, so no display filter applies.
		return PolicyMatcher.match(request.getPolicy(), authenticatorInfos, null);
	}

	public RegistrationRequest getRegisterRequest() {
		return request;
	}
}
