package com.kt.ibaf.sdk.authnr;

import android.app.Activity;
import android.os.Bundle;

import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;

public abstract class AuthActivityHandler {

    public static Activity activity = null;

    public AuthActivityHandler(Activity activity) {
        this.activity = activity;
    }

    public abstract void handleRegisterResponse(byte[] message, Bundle bundle);

    public abstract void handleAuthResponse(byte[] message, Bundle bundle);

    public abstract void handleDeregisterResponse(byte[] message, Bundle bundle);

    public abstract void handleKeyRecord(AuthenticatorDatabase database, byte[] keyId, Bundle bundle);
}
