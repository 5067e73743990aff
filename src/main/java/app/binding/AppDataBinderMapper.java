/*
 * Resolves data-binding lookups for the app. It can map layout tags to layout ids and binding ids
 * to names through the static tables in LayoutIdMap and BrIdNameMap. It also adds the library's
 * base-adapters mapper as a dependency. Both getDataBinder overloads return null, so a merged
 * mapper moves on to other registered mappers.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
    private static final SparseIntArray layoutTagFlags = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int mappedLayout) {
        // SparseIntArray.get returns 0 for unmapped ids, so this throws only for a layout flagged
        // with a positive value whose root view has no tag.
        if (layoutTagFlags.get(mappedLayout) > 0 && view.getTag() == null) {
            throw new RuntimeException(XorStringDecoderC.decode(""));
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only the first view's tag is checked; a null or empty array skips the check and falls
        // through to null.
        if (views != null && views.length != 0 && layoutTagFlags.get(layoutId) > 0){
            if (views[0].getTag() == null) {
                throw new RuntimeException(XorStringDecoderB.decode(""));
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String targetTag) {
        // A null or unknown tag both yield 0, because HashMap.get returns null for a missing key.
        if (targetTag == null) return 0;
        
        Integer layoutId = LayoutIdMap.layoutIds.get(targetTag);
        return (layoutId == null) ? 0 : layoutId.intValue();
    }

    @Override
    public String convertBrIdToString(int brId) {
        // Returns null for any id not stored in BrIdNameMap.
        return BrIdNameMap.brIdNames.get(brId);
    }

    /**
     * Returns a single-element list, which the merged mapper registers alongside this mapper.
     */
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new DataBinderMapperImpl());
        return result;
    }
}
