/*
 * Decides whether the library is turned off, and that rests only on whether a context was
 * supplied.
 */
package com.garridex.sam.device;

import android.content.Context;

class LibStateChecker {

    /**
     * The library works only with a context: its preferences, its UUID file and the network
     * checks all go through it. Without one the library turns itself off.
     */
    static boolean isLibDisabled(Context context) {
        return context == null;
    }

}
