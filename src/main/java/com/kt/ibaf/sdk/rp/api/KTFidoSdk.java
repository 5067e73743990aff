/*
 * decode, decodeString and getMessage all cast their argument to String: null gives null, and any
 * non-String argument throws ClassCastException.
 */
package com.kt.ibaf.sdk.rp.api;

/**
 * The SDK's API class, as far as the SDK calls it: a decoder of its hidden strings, under the
 * names its callers use. The strings stay hidden: each method returns its argument's text unchanged.
 */
public final class KTFidoSdk {
    private KTFidoSdk() {
    }

    public static String decode(Object text) {
        return (String) text;
    }

    public static String decodeString(Object text) {
        return (String) text;
    }

    public static String getMessage(Object text) {
        return (String) text;
    }
}
