/*
 * Forwards every call to android.util.Log under one tag, so all of the SDK's output can be
 * filtered on "IBAF". The log*, exception and print* names are aliases, each calling verbose,
 * debug, info, warn or error. The Throwable forms pass the throwable on, so its stack trace is
 * logged too.
 */
package com.kt.ibaf.sdk.common;

import android.util.Log;

/**
 * The SDK's log, under the names its classes call (android.util.Log, tag "IBAF").
 */
public final class Logger {
    private static final String TAG = "IBAF";

    private Logger() {
    }

    public static void verbose(String msg) {
        // String.valueOf turns a null message into the text "null", which Log accepts where a null
        // message would fail.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable t) {
        // The throwable's toString becomes the message, and the third argument adds its stack
        // trace.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void logVerbose(String msg) {
        verbose(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void logMessage(String msg) {
        info(msg);
    }

    public static void logWarning(String msg) {
        warn(msg);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logException(String msg) {
        error(msg);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void exception(Throwable t) {
        error(t);
    }

    public static void printException(Throwable t) {
        error(t);
    }
}
