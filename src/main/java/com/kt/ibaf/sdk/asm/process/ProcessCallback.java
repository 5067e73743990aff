/*
 * Callback for the end of an ASM request; an implementation gets the status and the result
 * together in one call.
 */
package com.kt.ibaf.sdk.asm.process;

/**
 * Receives the end of an ASM request: the status as text (empty when the ASM gives none) and the
 * ASM response JSON (null when there is none).
 */
public interface ProcessCallback {
    void onResult(String error, String result);
}
