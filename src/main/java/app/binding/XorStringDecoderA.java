package app.binding;

public class XorStringDecoderA {
    public static final int zero = 0;

    public static String decode(Object xorVal) {
        String aliasA = (String) xorVal;
        int sizeA = aliasA.length();
        char[] targetA_str = new char[sizeA];
        
        // Walks the string from the end, alternating between two XOR keys
        int idxB_num = sizeA - 1;
        
        while (idxB_num >= 0) {
            int calcC_val = (int) aliasA.charAt(idxB_num);
            targetA_str[idxB_num] = (char) (calcC_val ^ 0x7d);
            idxB_num--;
            
            if (idxB_num >= 0) {
                int calcD_val = (int) aliasA.charAt(idxB_num);
                targetA_str[idxB_num] = (char) (calcD_val ^ 0x2b);
                idxB_num--;
            } else {
                break; // 홀수형 문자열인 경우 끊어줌
            }
        }
        
        String resultA_str = new String(targetA_str);
        return resultA_str;
    }
}
