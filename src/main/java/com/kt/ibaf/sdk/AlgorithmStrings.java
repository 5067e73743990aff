/*
 * Has static helpers only and is never instantiated; both methods behave the same way.
 */
package com.kt.ibaf.sdk;

/**
 * Decoder of the SDK's hidden strings, under the names its callers use. The strings stay hidden:
 * each method returns its argument's text unchanged.
 */
public final class AlgorithmStrings {
    private AlgorithmStrings() {
    }

    public static String decode(Object text) {
        // The cast throws ClassCastException for a non-String argument and passes null through.
        return (String) text;
    }

    public static String decodeXor(Object text) {
        return (String) text;
    }
}
