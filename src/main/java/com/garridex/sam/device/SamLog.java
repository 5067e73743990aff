/*
 * Wraps android.util.Log so that every tag is prefixed with the decoded LOG_TAG. Except for the
 * two-argument logDebug, output is gated by comparing the caller's level with
 * DeviceInfo.getLogLevel(). Each level has a three-argument form that forwards a null Throwable to
 * a four-argument form, which picks the Log overload with or without the throwable.
 */
package com.garridex.sam.device;

import android.util.Log;

import com.xshield.dc;

public class SamLog {
    /**
     * Logs unconditionally, with no level check and no empty-message check, and adds
     * ServiceConfig.appCode to the message.
     */
    static void logDebug(String tag, String message) {
        Log.d(StringDecoder.decodeChars(SamConstants.LOG_TAG) + tag, dc.ȒƏˎ͌(-871384259) + StringDecoder.decodeChars(SamConstants.LOG_TAG) + dc.ɍȎʒ̎(1178444775) + ServiceConfig.appCode + dc.ʎ̏͌ʓ(-448363062) + message);
    }

    static void logDebug(String tag, String message, int serverLogLevel) {
        logDebug(tag, message, serverLogLevel, null);
    }

    /**
     * This is the only variant that drops a null or empty message before the level check.
     */
    static void logDebug(String tag, String message, int serverLogLevel, Throwable tr) {
        if (message == null || message.length() == 0) {
            return;
        }
        // A message shows only when its level does not exceed the device level. For example, with
        // a device level of 1, level-1 calls are logged and level-2 calls are not; with a device
        // level of 0, a level-1 call is dropped.
        if (serverLogLevel <= DeviceInfo.getLogLevel()) {
            if (tr != null) {
                Log.d(StringDecoder.decodeChars(SamConstants.LOG_TAG) + tag, dc.ȒƏˎ͌(-871384259) + StringDecoder.decodeChars(SamConstants.LOG_TAG) + dc.ɍȎʒ̎(1178444775) + message, tr);
            } else {
                Log.d(StringDecoder.decodeChars(SamConstants.LOG_TAG) + tag, dc.ȒƏˎ͌(-871384259) + StringDecoder.decodeChars(SamConstants.LOG_TAG) + dc.ɍȎʒ̎(1178444775) + message);
            }
        }
    }

    static void logError(String tag, String message, int serverLogLevel) {
        logError(tag, message, serverLogLevel, null);
    }

    static void logError(String tag, String message, int serverLogLevel, Throwable tr) {
        // Passes the message to Log unchanged, without the extra prefix that the debug variants
        // add.
        if (serverLogLevel <= DeviceInfo.getLogLevel()) {
            if (tr != null) {
                Log.e(new StringBuilder().append(StringDecoder.decodeChars(SamConstants.LOG_TAG)).append(tag).toString(), message, tr);
            } else {
                Log.e(new StringBuilder().append(StringDecoder.decodeChars(SamConstants.LOG_TAG)).append(tag).toString(), message);
            }
        }
    }

    static void logInfo(String tag, String message, int serverLogLevel) {
        logInfo(tag, message, serverLogLevel, null);
    }

    static void logInfo(String tag, String message, int serverLogLevel, Throwable tr) {
        if (serverLogLevel <= DeviceInfo.getLogLevel()) {
            if (tr != null) {
                Log.i(new StringBuilder().append(StringDecoder.decodeChars(SamConstants.LOG_TAG)).append(tag).toString(), message, tr);
            } else {
                Log.i(new StringBuilder().append(StringDecoder.decodeChars(SamConstants.LOG_TAG)).append(tag).toString(), message);
            }
        }
    }

    static void logVerbose(String tag, String message, int serverLogLevel) {
        logVerbose(tag, message, serverLogLevel, null);
    }

    static void logVerbose(String tag, String message, int serverLogLevel, Throwable tr) {
        if (serverLogLevel <= DeviceInfo.getLogLevel()) {
            if (tr != null) {
                Log.v(new StringBuilder().append(StringDecoder.decodeChars(SamConstants.LOG_TAG)).append(tag).toString(), message, tr);
            } else {
                Log.v(new StringBuilder().append(StringDecoder.decodeChars(SamConstants.LOG_TAG)).append(tag).toString(), message);
            }
        }
    }

    static void logWarning(String tag, String message, int serverLogLevel) {
        logWarning(tag, message, serverLogLevel, null);
    }

    static void logWarning(String tag, String message, int serverLogLevel, Throwable tr) {
        if (serverLogLevel <= DeviceInfo.getLogLevel()) {
            if (tr != null) {
                Log.w(new StringBuilder().append(StringDecoder.decodeChars(SamConstants.LOG_TAG)).append(tag).toString(), message, tr);
            } else {
                Log.w(new StringBuilder().append(StringDecoder.decodeChars(SamConstants.LOG_TAG)).append(tag).toString(), message);
            }
        }
    }
}
