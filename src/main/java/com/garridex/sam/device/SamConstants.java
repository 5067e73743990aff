/*
 * Keeps the package's fixed text in one place: static final char arrays for the other classes of
 * the package to read, and two String keys.
 */
package com.garridex.sam.device;

class SamConstants {

    /**
     * Final fixes only each array reference and not its contents, so every reader shares the same
     * array; a caller that writes into one changes it for all others and should copy it first.
     */
    static final char[] PREFS_TAG = {};
    static final char[] TOKEN_TAG = {};

    static final char[] ERROR_TAG = {};
    static final char[] LOG_TAG = {};
    static final char[] mainTag = {};
    static final char[] subTag = {};
    static final char[] logTag = {};
    static final char[] DATE_PATTERN = {};
    static final char[] DEFAULT_OPERATOR = {};
    static final char[] OPERATOR_CODE_FIRST = {};
    static final char[] OPERATOR_CODE_SECOND = {};
    static final char[] OPERATOR_CODE_THIRD = {};
    static final char[] PERIOD_START = {};
    static final char[] PERIOD_END_FIRST = {};
    static final char[] PERIOD_END_SECOND = {};
    static final char[] PERIOD_END_THIRD = {};
    static final char[] PERIOD_END_FOURTH = {};
    static final char[] VERSION_FIRST = {};
    static final char[] VERSION_SECOND = {};
    static final char[] VERSION_THIRD = {};
    static final char[] VERSION_FOURTH = {};
    static final char[] VERSION_PREFIX = {};
    static final char[] TARGET_PACKAGE = {};
    static final char[] NOT_INITIALIZED_MESSAGE = {};
    static final char[] LENGTH_ERROR_MSG = {};
    static final char[] NETWORK_ERROR_MSG = {};
    static final char[] NETWORK_LOG_TAG = {};
    static final char[] OPERATOR_NAME_LABEL = {};
    static final char[] SIM_NAME_LABEL = {};
    static final char[] ISO_CODE_LABEL = {};
    static final char[] NETWORK_OPERATOR_LABEL = {};
    static final char[] sendLabel = {};
    static final char[] outgoingLabel = {};
    static final char[] sentLabel = {};

    /**
     * These two are compile-time constants, so their values are inlined into every class that
     * reads them, and a change here needs those readers recompiled as well.
     */
    static final String SAM_ID_KEY_A = "";
    static final String SAM_ID_KEY_B = "";

}
