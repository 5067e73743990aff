/*
 * A single enum instance holding one int. Before init, reads and writes use the field; after init,
 * reads come only from the private preferences file, with 0 when nothing is stored.
 */
package com.kt.ibaf.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's plain preferences: the version of the authenticator data imported from the assets.
 * init(Context) binds it to the app's preferences; until then it holds the value in memory.
 */
public enum FIDOPreference {
    INSTANCE;

    private static final String FILE = "com.kt.ibaf.sdk.preference";
    private static final String DB_VERSION = "dbVersion";

    private SharedPreferences prefs;
    private int dbVersion;

    public void init(Context context) {
        // Later calls are ignored, so the first context's application context stays bound; a null
        // context leaves the preferences unbound.
        if (prefs == null && context != null) {
            prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }
    }

    public int getDbVersion() {
        return prefs != null ? prefs.getInt(DB_VERSION, 0) : dbVersion;
    }

    public void setDbVersion(int version) {
        // Also kept in memory, though after init getDbVersion reads only the preferences; a value
        // set before init is not written there, so init followed by getDbVersion gives the stored
        // value or 0.
        dbVersion = version;
        if (prefs != null) {
            prefs.edit().putInt(DB_VERSION, version).apply();
        }
    }
}
