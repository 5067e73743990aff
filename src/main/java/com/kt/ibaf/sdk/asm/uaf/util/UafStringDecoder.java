/*
 * Casts its argument to String and returns it; a non-String argument throws ClassCastException.
 */
package com.kt.ibaf.sdk.asm.uaf.util;

/**
 * Decoder of the SDK's hidden strings, under the names its callers use. The strings stay hidden:
 * each method returns its argument's text unchanged.
 */
public final class UafStringDecoder {
    private UafStringDecoder() {
    }

    public static String decode(Object text) {
        return (String) text;
    }
}
