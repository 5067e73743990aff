/*
 * Maps a UAF client error code to a fixed English message.
 */
package com.zenteren.fido.uaf.application;

import com.zenteren.fido.uaf.exception.ErrorCode;

/**
 * Texts of the UAF client error codes (FIDO UAF Client API, ErrorCode).
 */
public class StatusCode {

	/**
	 * Never null: a code without its own text gets a generic one.
	 */
	public static String getStatusMessage(int code) {
		// The case labels must be compile-time constants of ErrorCode for this switch to build;
		// two constants with the same value would not compile.
		switch (code) {
		case ErrorCode.NO_ERROR:
			return "No error";
		case ErrorCode.WAIT_USER_ACTION:
			return "Waiting for user action";
		case ErrorCode.INSECURE_TRANSPORT:
			return "Insecure transport";
		case ErrorCode.USER_CANCELLED:
			return "User cancelled";
		case ErrorCode.UNSUPPORTED_VERSION:
			return "Unsupported version";
		case ErrorCode.NO_SUITABLE_AUTHENTICATOR:
			return "No suitable authenticator";
		case ErrorCode.PROTOCOL_ERROR:
			return "Protocol error";
		case ErrorCode.UNTRUSTED_FACET_ID:
			return "Untrusted facet ID";
		case ErrorCode.AUTHENTICATOR_ACCESS_DENIED:
			return "Authenticator access denied";
		case ErrorCode.USER_NOT_ENROLLED:
			return "User not enrolled";
		case ErrorCode.UNKNOWN:
			return "Unknown error";
		default:
			// For example, code 99, if no constant has that value, gives "Unknown status code 99".
			return "Unknown status code " + code;
		}
	}
}
