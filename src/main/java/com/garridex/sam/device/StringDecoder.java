/*
 * Turns stored char arrays or strings into text by XORing each character with a key from
 * ServiceConfig; each public method fixes which key. Because XOR is its own inverse, applying the
 * same key twice restores the input.
 */
package com.garridex.sam.device;

class StringDecoder {

    static final char[] KEY_A = new char[] { '낚', '시' };
    static final char[] KEY_B = new char[] { '낚', '시' };
    static final char[] KEY_C = new char[] { '낚', '시' };
    static final char[] KEY_D = new char[] { '낚', '시' };
    static final char[] KEY_E = new char[] { '낚', '시' };

    static String decode(String code) {
        return xorWithKey(code, ServiceConfig.KEY_FOUR);
    }

    /**
     * For text without surrogate pairs, codePointAt(i) equals charAt(i), so output length always
     * equals input length.
     */
    private static String xorWithKey(String code, int key) {
        char[] chars = new char[code.length()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) code.codePointAt(i);
            chars[i]^=key;
        }
        return new String(chars, 0, chars.length);
    }

    static String decodeChars(char[] severalChars) {
        return xorCharsWithKey(severalChars, ServiceConfig.KEY_TWO);
    }

    /**
     * XOR per char, so 'A' (0x41) with KEY_TWO (0xC0) gives 0x81, and an empty array gives an
     * empty string.
     */
    private static String xorCharsWithKey(char[] severalChars, int key) {
        char[] chars = new char[severalChars.length];
        for(int i=0; i<severalChars.length; i++) {
            chars[i] = (char) (severalChars[i]^key);
        }
        return new String(chars, 0, chars.length);
    }

    static String decodeWithKeyB(String code) {
        return xorWithKey(code, ServiceConfig.KEY_FIVE);
    }

    static String decodeCharsB(char[] severalChars) {
        return xorCharsWithKey(severalChars, ServiceConfig.KEY_THREE);
    }

    static String decodeCharsC(char[] severalChars) {
        return xorCharsWithKey(severalChars, ServiceConfig.KEY_FOUR);
    }

    static String decodeCharsD(char[] severalChars) {
        return xorCharsWithKey(severalChars, ServiceConfig.KEY_FIVE);
    }

    /**
     * Copies the chars unchanged, with no key applied.
     */
    static String toStringPlain(char[] severalChars) {
        return new String(severalChars, 0, severalChars.length);
    }

}
