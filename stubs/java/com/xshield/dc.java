/*
 * Stand-in for the app-protection SDK (com.xshield.dc), which hides the app's strings and hooks
 * activities. Each string method returns its number as text: distinct for distinct numbers, decoding
 * nothing. The method that takes an Activity does nothing.
 */
package com.xshield;

import android.app.Activity;

public final class dc {
    private dc() {
    }

    public static String _̌ȏ͎ɑ(int n) {
        return String.valueOf(n);
    }

    public static String _̑ǒʒˏ(int n) {
        return String.valueOf(n);
    }

    public static String ǌ̒ʑǎ(int n) {
        return String.valueOf(n);
    }

    public static String ȒƏˎ͌(int n) {
        return String.valueOf(n);
    }

    public static String ȓˍʎǑ(int n) {
        return String.valueOf(n);
    }

    public static String Ȕ̓ɔ͔(int n) {
        return String.valueOf(n);
    }

    public static String ɍȎʒ̎(int n) {
        return String.valueOf(n);
    }

    public static String ʎ̏͌ʓ(int n) {
        return String.valueOf(n);
    }

    public static String ʒ͍̒͏(int n) {
        return String.valueOf(n);
    }

    public static void ȎǑ͌Ȏ(Activity activity) {
    }
}
