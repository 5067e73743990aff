package app.binding;

public class XorStringDecoderA {
    public static final int zero = 0;

    public static String decode(Object xorVal) {
        String encoded = (String) xorVal;
        int length = encoded.length();
        char[] decoded = new char[length];
        
        // Walks the string from the end, alternating between two XOR keys
        int i = length - 1;
        
        while (i >= 0) {
            decoded[i] = (char) (encoded.charAt(i) ^ 0x7d);
            i--;
            
            if (i >= 0) {
                decoded[i] = (char) (encoded.charAt(i) ^ 0x2b);
                i--;
            } else {
                break; // 홀수형 문자열인 경우 끊어줌
            }
        }
        
        return new String(decoded);
    }
}
