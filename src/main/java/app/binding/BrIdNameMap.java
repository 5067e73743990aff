/*
 * Maps binding ids to names in a static SparseArray, filled once at class load with a single entry
 * for id 0.
 */
package app.binding;

import android.util.SparseArray;

public class BrIdNameMap {
    public static final SparseArray<String> brIdNames;
    
    static {
        brIdNames = new SparseArray<String>(1);
        brIdNames.put(0, XorStringDecoderA.decode(""));
    }
    
    private BrIdNameMap() {
    }
}
