/*
 * toMessage chains toClientCode and StatusCodes.format, so the caller always gets decimal text,
 * never a raw short.
 */
package com.kt.ibaf.sdk.common;

/**
 * Turns an ASM status (FIDO UAF ASM API, UAF_ASM_STATUS_*) into the UAF client status handed
 * back to the caller (FIDO UAF Application API, ErrorCode).
 */
public final class StatusCodeConverter {
    private StatusCodeConverter() {
    }

    public static String toMessage(short asmStatus) {
        return StatusCodes.format(toClientCode(asmStatus));
    }

    static short toClientCode(short asmStatus) {
        // Example: ASM 0x02 becomes AUTHENTICATOR_ACCESS_DENIED, "12", and 0x0B becomes
        // NO_SUITABLE_AUTHENTICATOR, "5"; 0x0E, 0x0F, 0x10 and 0x11 keep their values. Any
        // unlisted status, 0x01 among them, becomes UNKNOWN, "255".
        switch (asmStatus) {
            case 0x00:
                return StatusCodes.NO_ERROR;
            case 0x02:
                return StatusCodes.AUTHENTICATOR_ACCESS_DENIED;
            case 0x03:
                return StatusCodes.USER_CANCELLED;
            case 0x04:
                return StatusCodes.INVALID_TRANSACTION_CONTENT;
            case 0x09:
                return StatusCodes.KEY_DISAPPEARED_PERMANENTLY;
            case 0x0B:
                return StatusCodes.NO_SUITABLE_AUTHENTICATOR;
            case 0x0E:
                return StatusCodes.USER_NOT_RESPONSIVE;
            case 0x0F:
                return StatusCodes.INSUFFICIENT_AUTHENTICATOR_RESOURCES;
            case 0x10:
                return StatusCodes.USER_LOCKOUT;
            case 0x11:
                return StatusCodes.USER_NOT_ENROLLED;
            default:
                return StatusCodes.UNKNOWN;
        }
    }
}
