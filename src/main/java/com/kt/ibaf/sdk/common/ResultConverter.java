/*
 * Maps the status through CryptoUtil.toAsmStatusCode and prints it in decimal: 0x05 gives "3", and
 * any unlisted status gives "1".
 */
package com.kt.ibaf.sdk.common;

/**
 * The result text handed to a scanning listener: the authenticator's status as an ASM status in
 * decimal text ("0" when the scan succeeded).
 */
public final class ResultConverter {
    private ResultConverter() {
    }

    public static String convert(short authenticatorStatus) {
        return String.valueOf(CryptoUtil.toAsmStatusCode(authenticatorStatus));
    }
}
