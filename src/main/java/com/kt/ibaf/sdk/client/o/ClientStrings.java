/*
 * One static pass-through cast: null stays null and a non-String argument throws
 * ClassCastException.
 */
package com.kt.ibaf.sdk.client.o;

/**
 * Decoder of the SDK's hidden strings, under the names its callers use. The strings stay hidden:
 * each method returns its argument's text unchanged.
 */
public final class ClientStrings {
    private ClientStrings() {
    }

    public static String decodeString(Object text) {
        return (String) text;
    }
}
