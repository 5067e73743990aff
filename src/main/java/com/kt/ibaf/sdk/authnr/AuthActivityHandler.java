/*
 * Declares the operations an authenticator's user interface must provide: start authentication,
 * start registration, open settings, and remove an enrollment. Each operation is keyed by an AAID
 * and takes extra parameters in a Bundle.
 */
package com.kt.ibaf.sdk.authnr;

import android.app.Activity;
import android.os.Bundle;

import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;

public abstract class AuthActivityHandler {

    public static Activity activity = null;

    /**
     * The constructor writes the static field, so building any handler replaces the Activity that
     * every handler and every reader of AuthActivityHandler.activity sees.
     */
    public AuthActivityHandler(Activity activity) {
        this.activity = activity;
    }

    public abstract void startAuthentication(byte[] aaid, Bundle bundle);

    public abstract void startRegistration(byte[] aaid, Bundle bundle);

    public abstract void openSettings(byte[] aaid, Bundle bundle);

    /**
     * Unlike the other operations, removal is also handed the AuthenticatorDatabase, so the
     * implementation can delete stored enrollment data itself.
     */
    public abstract void removeEnrollment(AuthenticatorDatabase database, byte[] aaid, Bundle bundle);
}
