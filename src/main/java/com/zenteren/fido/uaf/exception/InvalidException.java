package com.zenteren.fido.uaf.exception;

import com.xshield.dc;

/**
 * Invalid exception is a kind of UAF internal exception which occurs
 * when an invalid value is detected.
 *
 */
public class InvalidException extends Exception {

	private static final long serialVersionUID = 6558448819068444747L;

	private int errorCode;
	private String className;

	public InvalidException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}
	
	public InvalidException(int errorCode, String className) {
		super();
		this.errorCode = errorCode;
		this.className = className;
	}
	
	@Override
	public String getMessage() {
		// After the one-argument constructor className is null, and Java string concatenation then
		// prints "null" before the separator.
		return className + dc._̑ǒʒˏ(-695237218) + ErrorCode.getErrorMessage(errorCode);
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
