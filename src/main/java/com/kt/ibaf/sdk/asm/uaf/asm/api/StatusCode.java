/*
 * Despite its name it holds no status codes, only three static methods that each cast their
 * argument to String.
 */
package com.kt.ibaf.sdk.asm.uaf.asm.api;

/**
 * Decoder of the SDK's hidden strings, under the names its callers use. The strings stay hidden:
 * each method returns its argument's text unchanged.
 */
public final class StatusCode {
    private StatusCode() {
    }

    public static String decode(Object text) {
        return (String) text;
    }

    public static String decodeText(Object text) {
        return (String) text;
    }

    /**
     * Does no lookup of any message; it casts exactly like the other two.
     */
    public static String getMessage(Object text) {
        return (String) text;
    }
}
