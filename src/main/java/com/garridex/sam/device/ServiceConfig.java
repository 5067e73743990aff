/*
 * Holds package-wide constants and mutable static state. These include the XOR keys StringDecoder
 * uses, the encoded preferences-file name, flags read by PrefsStore, and the pending and token
 * sets that TokenCache creates and fills.
 */
package com.garridex.sam.device;

import android.content.Context;

import com.xshield.dc;

import java.util.Set;

class ServiceConfig {
    static final String CHARSET = "UTF-8";

    static final char[] EMPTY_A = {};
    static final char[] PREFS_KEY = {};
    static final char[] EMPTY_B = {};
    static final char[] EMPTY_C = {};
    static final char[] EMPTY_D = {};
    static final char[] EMPTY_E = {};
    static final char[] EMPTY_F = {};
    static final char[] EMPTY_G = {};
    static final char[] EMPTY_H = {};
    static final char[] EMPTY_I = {};

    /**
     * StringDecoder XORs characters with KEY_TWO through KEY_FIVE.
     */
    static final int KEY_ONE = 0xBF;
    static final int KEY_TWO = 0xC0;
    static final int KEY_THREE = 0xC1;
    static final int KEY_FOUR = 0xC2;
    static final int KEY_FIVE = 0xC3;

    static int counter;
    static int currentStatus = 1;
    static int lastStatus = -1;

    static boolean useCache = true;
    static boolean useNetwork = true;
    static boolean retryPending;

    /**
     * When true, PrefsStore.buildAndSend sets extra on each request.
     */
    static boolean preloadWidget;

    static long lastTimestamp;

    static final String codePrefix = "0176";

    static String sessionCode;
    static String appCode;
    static String lastMessage;

    /**
     * Both start null; TokenCache replaces each with a synchronized HashSet on first use.
     */
    static Set<String> pendingSet;
    static Set<String> tokenSet;

	/**
	 * Logs the app version at level 1, then returns the decoded prefix followed by codePrefix and
	 * an underscore.
	 */
	static String initSessionCode(Context context)
	{
		String ver = DeviceInfo.getVersionName( context );
		String message = dc.Ȕ̓ɔ͔(-944019005) + ver;
		String tag = dc.ȒƏˎ͌(-871543467);

		SamLog.logDebug( tag, message, 1 );

		String code = StringDecoder.decodeChars( new char[]{} ) + codePrefix + "_";

		SamLog.logDebug( tag, dc.ȒƏˎ͌(-871543507) + code, 2 );

		return code;
	}

}
