/*
 * Tells from the running app's own ApplicationInfo flags whether it came with the system image.
 */
package com.garridex.sam.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;

class SamIconApp {

    /**
     * An icon app is one preloaded on the system image rather than installed from a market, so
     * the caller sends it without a market code.
     */
    static boolean isIconApp(Context context) {
        int flags = context.getApplicationInfo().flags;
        // Either bit alone is enough; FLAG_UPDATED_SYSTEM_APP keeps a preloaded app counted after
        // an update replaces it.
        return (flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

}
