package com.garridex.sam.device;

class SamConstants {

    static final char[] PREFS_TAG = {};
    static final char[] TOKEN_TAG = {};

}
