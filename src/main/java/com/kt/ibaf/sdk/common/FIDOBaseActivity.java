/*
 * Authenticator screens extend this Activity and end through finishWithStatus, which closes the
 * screen with finish().
 */
package com.kt.ibaf.sdk.common;

import android.app.Activity;

/**
 * Base of the SDK's authenticator screens: an authenticator screen ends with a status, which it
 * hands back to the operation waiting for it.
 */
public class FIDOBaseActivity extends Activity {

    /** Ends the screen with the given authenticator status; screens report it before finishing. */
    public void finishWithStatus(short status) {
        finish();
    }
}
