/*
 * Parses a deregistration message into the list of keys to deregister and keeps it for later
 * reads. parseMessage must run first and succeed; until then getAppID and process return null. A
 * failed parse leaves any earlier request in place, because request is assigned only after every
 * check has passed.
 */
package com.zenteren.fido.uaf.processor;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenteren.fido.uaf.application.UAFMessage;
import com.zenteren.fido.uaf.exception.ErrorCode;
import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.protocol.DeregisterAuthenticator;
import com.zenteren.fido.uaf.protocol.DeregistrationRequest;
import com.zenteren.fido.uaf.protocol.Operation;

/**
 * The client's handling of a UAF deregistration request: the keys to deregister.
 */
public class DeregReq {

	/**
	 * Set only by a fully checked parse; null means no request has been accepted yet.
	 */
	private DeregistrationRequest request;

	public DeregReq() {
	}

	/**
	 * Chooses the version 1.0 deregistration request; every entry must name an aaid and a keyID,
	 * else UafException(PROTOCOL_ERROR).
	 */
	public void parseMessage(String uafProtocolMessage) throws UafException {
		DeregistrationRequest parsed;
		try {
			parsed = new Gson().fromJson(UAFMessage.selectRequest(uafProtocolMessage), DeregistrationRequest.class);
		} catch (JsonParseException e) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, e.getMessage());
		}
		// A missing authenticators array is refused here rather than later, so process never
		// returns null after a successful parse.
		if (parsed.getHeader().getOp() != Operation.Dereg || parsed.getAuthenticators() == null) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "Not a deregistration request");
		}
		for (DeregisterAuthenticator authenticator : parsed.getAuthenticators()) {
			if (authenticator == null || authenticator.getAAID() == null || authenticator.getKeyID() == null) {
				throw new UafException(ErrorCode.PROTOCOL_ERROR, "Deregistration without aaid or keyID");
			}
		}
		request = parsed;
	}

	public String getAppID() {
		return request == null ? null : request.getHeader().getAppID();
	}

	public DeregisterAuthenticator[] process() {
		return request == null ? null : request.getAuthenticators();
	}
}
