/*
 * Static table from layout tags to layout ids, created empty at class load; getLayoutId returns 0
 * for any tag missing from it.
 */
package app.binding;

import java.util.HashMap;

public class LayoutIdMap {
    public static final HashMap<String, Integer> layoutIds;

     static{
        layoutIds = new HashMap<String, Integer>(0);
    }

    private LayoutIdMap() {
    }
}
