/*
 * Reverses a two-key character XOR, where each character's key depends on its distance from the
 * end of the string.
 */
package app.binding;

public class XorStringDecoderB {
    public static final int zero = 0;

    public static String decode(Object xorVal) {
        String encoded = (String) xorVal;
        int length = encoded.length();
        char[] decoded = new char[length];
        
        int i = length - 1;
        
        // Keys alternate from the end, so for length 3, indexes 2 and 0 use 0x1b and index 1 uses
        // 0x3f.
        while (i >= 0) {
            decoded[i] = (char) (encoded.charAt(i) ^ 0x1b);
            i--;
            
            if (i >= 0) {
                decoded[i] = (char) (encoded.charAt(i) ^ 0x3f);
                i--;
            } else {
                break;
            }
        }
        
        return new String(decoded);
    }
}
