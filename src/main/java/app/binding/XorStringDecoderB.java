package app.binding;

public class XorStringDecoderB {
    public static final int zero = 0;

    public static String decode(Object xorVal) {
        String encoded = (String) xorVal;
        int length = encoded.length();
        char[] decoded = new char[length];
        
        int i = length - 1;
        
        while (i >= 0) {
            int calcC_val = (int) encoded.charAt(i);
            decoded[i] = (char) (calcC_val ^ 0x1b);
            i--;
            
            if (i >= 0) {
                int calcD_val = (int) encoded.charAt(i);
                decoded[i] = (char) (calcD_val ^ 0x3f);
                i--;
            } else {
                break;
            }
        }
        
        String result = new String(decoded);
        return result;
    }
}
