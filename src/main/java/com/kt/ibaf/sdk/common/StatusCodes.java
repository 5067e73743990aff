/*
 * The values are plain shorts that format prints in decimal, so 0x0C becomes "12" and 0x11 becomes
 * "17"; FidoUtil compares status text against these formatted values.
 */
package com.kt.ibaf.sdk.common;

/**
 * The UAF client's status codes (FIDO UAF Application API, ErrorCode) as the SDK hands them back:
 * the code as decimal text, "0" for NO_ERROR.
 */
public final class StatusCodes {
    public static final short NO_ERROR = 0x00;
    public static final short USER_CANCELLED = 0x03;
    public static final short NO_SUITABLE_AUTHENTICATOR = 0x05;
    public static final short PROTOCOL_ERROR = 0x06;
    public static final short KEY_DISAPPEARED_PERMANENTLY = 0x09;
    public static final short AUTHENTICATOR_ACCESS_DENIED = 0x0C;
    public static final short INVALID_TRANSACTION_CONTENT = 0x0D;
    public static final short USER_NOT_RESPONSIVE = 0x0E;
    public static final short INSUFFICIENT_AUTHENTICATOR_RESOURCES = 0x0F;
    public static final short USER_LOCKOUT = 0x10;
    public static final short USER_NOT_ENROLLED = 0x11;
    /**
     * 0xFF fits in a short as 255, so format gives "255".
     */
    public static final short UNKNOWN = 0xFF;

    private StatusCodes() {
    }

    public static String format(short code) {
        return String.valueOf(code);
    }
}
