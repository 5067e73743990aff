/*
 * Reverses a two-key character XOR in the same way, using the keys 0x03 and 0x29.
 */
package app.binding;

public class XorStringDecoderC {
    public static String decode(Object xorVal) {
        String encoded = (String) xorVal;
        int length = encoded.length();
        char[] decoded = new char[length];
        
        int i = length - 1;
        
        // Keys alternate from the end, so for length 4, indexes 3 and 1 use 0x03 and indexes 2 and
        // 0 use 0x29.
        while (i >= 0) {
            decoded[i] = (char) (encoded.charAt(i) ^ 0x03);
            i--;
            
            if (i >= 0) {
                decoded[i] = (char) (encoded.charAt(i) ^ 0x29);
                i--;
            } else {
                break;
            }
        }
        
        return new String(decoded);
    }
}
