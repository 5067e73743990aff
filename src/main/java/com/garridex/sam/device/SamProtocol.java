/*
 * Holds one static final char array that other classes of the package share and read.
 */
package com.garridex.sam.device;

class SamProtocol {

    static final char[] TIME_PATTERN = {};

}
