/*
 * Holds logging methods with empty bodies and two pure helpers: hexDigit gives one digit in a base
 * up to 36, and isControlChar tests for control characters.
 */
package com.kt.ibaf.sdk.utility.crypto;

// Logging is disabled; the log methods intentionally do nothing.
public class Log {

  private static final String TAG = "lumen";
  private static final boolean DEBUG = true;

  public static void logTagged(String tag, String msg) {
  }
  
  public static void logMessage(String msg) {
  }
  
  public static void logWarnTagged(String tag, String msg) {
  }
  
  public static void logWarn(String msg) {
  }
  
  public static void logBytesRange(String tag, byte[] bytes, int start, int length) {
  }
  
  public static void logRaw(byte[] raw) {
  }
  
  public static char hexDigit(int val, int base) {
    
    // Out-of-range input gives char 0 instead of throwing: val 16 in base 16, a negative val, or a
    // base outside 2 to 36.
    if (val >= base) {
      return (char)0;
    }
    
    if (val < 0) {
      return (char)0;
    }
    
    if (base < 2 || base > 36) {
      return (char)0;
    }
    
    if (val < 10) {
      return (char)(48 + val);
    }
    
    // Digits past 9 are lowercase letters, so hexDigit(11, 16) gives 'b'.
    return (char)('a' + (val - 10));
  }
  
  public static boolean isControlChar(char ch) {
    // True for 0x00 to 0x1F and for 0x7F to 0x9F, which cover the C0 range, DEL and the C1 range.
    return ch <= 0x9f && (ch <= 0x1f || ch >= 0x7f);
  }  
  
  public static void logBytes(String tag, byte[] bytes) {
  }
  
  
  public static void logPair(String key, String value) {
  }
  
}
