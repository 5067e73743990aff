/*
 * One method, called once per operation by sendResult, which then drops its reference to the
 * listener.
 */
package com.kt.ibaf.sdk.authnr.operation;

import android.content.Intent;

/**
 * Receives an authenticator operation's end: Activity.RESULT_OK with the Intent that carries the
 * response command, or an error status with no Intent.
 */
public interface AuthnrResultListener {
    void onResult(int resultCode, Intent data);
}
