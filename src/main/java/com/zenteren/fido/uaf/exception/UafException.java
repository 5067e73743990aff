package com.zenteren.fido.uaf.exception;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.application.StatusCode;
import com.xshield.dc;

/**
 * This class is a kind of exception that occur in UAF servers
 * 
 * It contains an UAF status code and an optional error reason as a String object.
 */
public class UafException extends Exception {
	private static final long serialVersionUID = 1L;

	private int exceptionCode;
	private String errorReason;

	public UafException(int exceptionCode) {
		super();
		this.exceptionCode = exceptionCode;
	}
	
	public UafException(int exceptionCode, String errorReason) {
		super();
		this.exceptionCode = exceptionCode;
		this.errorReason = errorReason;
	}
	
	@Override
	public String getMessage() {
		String message = null;
		
		// Positive codes are looked up as UAF status codes. Zero and negative codes go to
		// ErrorCode, so a code of 0 yields "Invalid Error Code".
		if (exceptionCode > ErrorCode.NO_ERROR) {
			message = StatusCode.getStatusMessage(exceptionCode);
		} else {
			message = ErrorCode.getErrorMessage(exceptionCode);
		}
		
		// The reason is appended only when StringUtil.isNotEmpty accepts it, so a null or empty
		// reason leaves the plain message.
		if (StringUtil.isNotEmpty(errorReason)) {
			message = message  + dc.ȒƏˎ͌(-871493739) + errorReason;
		}	
		
		return message;
	}
	
	/**
	 * This may return a negative internal ErrorCode rather than a status code.
	 */
	public short getStatusCode() {
		return (short) exceptionCode;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String reason) {
		this.errorReason = reason;
	}
}
