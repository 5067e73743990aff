/*
 * Wraps a UAF protocol message received as JSON, checks it and keeps the header of its version 1.0
 * request. fromJSON builds the wrapper. checkValidation runs selectRequest over the inner string
 * and stores the chosen header. getAppID and getOperation read that header, so they return null
 * until checkValidation succeeds. The static selectRequest and header also work on a raw message
 * without a wrapper.
 */
package com.zenteren.fido.uaf.application;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.exception.ErrorCode;
import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.protocol.Operation;
import com.zenteren.fido.uaf.protocol.OperationHeader;

import java.io.IOException;
import java.io.StringReader;

/**
 * The message between the relying party's app and the UAF client ({uafProtocolMessage}): the
 * UAF protocol message, a JSON array of requests or responses, as a string.
 */
public class UAFMessage {

	static final int MAX_APPID_LENGTH = 512;
	static final int MAX_SERVERDATA_LENGTH = 1536;

	/**
	 * One shared Gson; Gson instances can be used from several threads, so the static methods may
	 * run at the same time.
	 */
	private static final Gson GSON = new Gson();

	private String uafProtocolMessage;

	/** The header of the version 1.0 request, once checkValidation has chosen it. */
	private transient OperationHeader header;

	/**
	 * Malformed JSON ends in the reader's IOException; JSON of the wrong shape, or none, in
	 * UafException(PROTOCOL_ERROR).
	 */
	public static UAFMessage fromJSON(String json) throws UafException, IOException {
		if (StringUtil.isEmpty(json)) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "No UAF message");
		}
		UAFMessage message;
		try {
			// The adapter reads through a JsonReader instead of Gson.fromJson, which would wrap
			// the reader's IOException in JsonSyntaxException; that is how the IOException reaches
			// the caller.
			message = GSON.getAdapter(UAFMessage.class).read(new JsonReader(new StringReader(json)));
		} catch (JsonParseException | IllegalStateException e) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, e.getMessage());
		}
		// The JSON literal null reads as a null message, which is rejected here rather than
		// returned.
		if (message == null) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "No UAF message");
		}
		return message;
	}

	/**
	 * Checks the protocol message and chooses its version 1.0 request (see selectRequest).
	 */
	public void checkValidation() throws UafException {
		// If selectRequest throws, header keeps its earlier value, which is null on a fresh
		// message.
		header = header(selectRequest(uafProtocolMessage));
	}

	/**
	 * The version 1.0 entry of a UAF protocol message. The message must be a JSON array of
	 * objects, each with a header carrying upv. Without a 1.0 entry it throws
	 * UafException(UNSUPPORTED_VERSION); with anything malformed, an unknown op or an appID or
	 * serverData over the spec's length, UafException(PROTOCOL_ERROR).
	 */
	public static JsonObject selectRequest(String uafProtocolMessage) throws UafException {
		if (StringUtil.isEmpty(uafProtocolMessage)) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "No UAF protocol message");
		}
		JsonArray requests;
		try {
			requests = JsonParser.parseString(uafProtocolMessage).getAsJsonArray();
		} catch (JsonParseException | IllegalStateException e) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "UAF protocol message is not a JSON array");
		}
		JsonObject chosen = null;
		// Every element's header is checked for upv, even after a 1.0 entry is found, so a later
		// malformed entry still fails the whole message.
		for (JsonElement element : requests) {
			OperationHeader header = header(element);
			if (header.getUpv() == null) {
				throw new UafException(ErrorCode.PROTOCOL_ERROR, "Header without upv");
			}
			// Only the first 1.0 entry is kept: for headers with upv 1.1, 1.0 and 1.0, the second
			// element is chosen.
			if (header.getUpv().isV10() && chosen == null) {
				chosen = element.getAsJsonObject();
			}
		}
		if (chosen == null) {
			throw new UafException(ErrorCode.UNSUPPORTED_VERSION);
		}
		// The op and the length limits are checked on the chosen entry alone; entries of other
		// versions only need a header with upv.
		OperationHeader header = header(chosen);
		if (header.getOp() == null) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "Unknown operation");
		}
		// A missing appID passes; a 513-character one fails, while exactly 512 passes.
		if (header.getAppID() != null && header.getAppID().length() > MAX_APPID_LENGTH) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "appID too long");
		}
		if (header.getServerData() != null && header.getServerData().length() > MAX_SERVERDATA_LENGTH) {
			throw new UafException(ErrorCode.PROTOCOL_ERROR, "serverData too long");
		}
		return chosen;
	}

	/**
	 * The header of one request; a request that is no object or has no header object throws
	 * UafException(PROTOCOL_ERROR).
	 */
	public static OperationHeader header(JsonElement request) throws UafException {
		try {
			// A missing "header" key makes get return null, and Gson turns a null element into a
			// null header, which falls to the throw below. An element that is no object throws
			// IllegalStateException from getAsJsonObject.
			OperationHeader header = GSON.fromJson(request.getAsJsonObject().get("header"), OperationHeader.class);
			if (header != null) {
				return header;
			}
		} catch (JsonParseException | IllegalStateException e) {
			// falls through to the protocol error
		}
		throw new UafException(ErrorCode.PROTOCOL_ERROR, "Request without a header");
	}

	public String getUafProtocolMessage() {
		return uafProtocolMessage;
	}

	public void setUafProtocolMessage(String uafProtocolMessage) {
		this.uafProtocolMessage = uafProtocolMessage;
	}

	/**
	 * The appID of the chosen request (may be null or empty); null before checkValidation.
	 */
	public String getAppID() {
		return header == null ? null : header.getAppID();
	}

	/**
	 * The op of the chosen request; null before checkValidation.
	 */
	public Operation getOperation() {
		return header == null ? null : header.getOp();
	}

	public String toJSON() {
		// Writes only uafProtocolMessage, because the header field is transient; a null message
		// gives "{}", since Gson leaves out nulls by default.
		return GSON.toJson(this);
	}
}
