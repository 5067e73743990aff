package app.binding;

public class XorStringDecoderB {
    public static final int zero = 0;

    public static String decode(Object xorVal) {
        String aliasA = (String) xorVal;
        int sizeA = aliasA.length();
        char[] targetA_str = new char[sizeA];
        
        int idxB_num = sizeA - 1;
        
        while (idxB_num >= 0) {
            int calcC_val = (int) aliasA.charAt(idxB_num);
            targetA_str[idxB_num] = (char) (calcC_val ^ 0x1b);
            idxB_num--;
            
            if (idxB_num >= 0) {
                int calcD_val = (int) aliasA.charAt(idxB_num);
                targetA_str[idxB_num] = (char) (calcD_val ^ 0x3f);
                idxB_num--;
            } else {
                break;
            }
        }
        
        String resultA_str = new String(targetA_str);
        return resultA_str;
    }
}
