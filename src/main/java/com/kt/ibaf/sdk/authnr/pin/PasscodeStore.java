/*
 * Saves, checks and deletes one passcode record per store name and key in the authenticator
 * database; the database only ever gets the hash built by hash, never the passcode.
 */
package com.kt.ibaf.sdk.authnr.pin;

import android.content.Context;

import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;
import com.kt.ibaf.sdk.common.Logger;

import java.security.MessageDigest;

/**
 * Where the passcode authenticator keeps the user's passcode: its salted SHA-256 in the
 * authenticator database's key config, under the authenticator's AAID (the store name) and the
 * user's persona (the store key).
 */
class PasscodeStore {
    private final AuthenticatorDatabase database;

    PasscodeStore(Context context) {
        database = AuthenticatorDatabase.getInstance(context);
    }

    boolean save(String storeName, String storeKey, byte[] passcode) {
        // Save and check hash with the same storeKey, so the same passcode gives the same value in
        // both and a check can match.
        return database.insertAuthKeyConfig(storeName.getBytes(), storeKey.getBytes(), hash(storeKey, passcode));
    }

    boolean check(String storeName, String storeKey, byte[] passcode) {
        return database.checkAuthKeyValue(storeName.getBytes(), storeKey.getBytes(), hash(storeKey, passcode));
    }

    void reset(String storeName, String storeKey) {
        database.deleteAuthKeyConfig(storeName.getBytes(), storeKey.getBytes());
    }

    /**
     * Feeds storeKey's bytes and then the passcode into SHA-256 and hex-encodes the digest; on any
     * failure it logs and returns null, which save and check hand to the database as is.
     */
    private static String hash(String storeKey, byte[] passcode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(storeKey.getBytes());
            return ByteHelper.byteArrayToHexString(digest.digest(passcode));
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
