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
        if (layoutTagFlags.get(mappedLayout) > 0 && view.getTag() == null) {
            throw new RuntimeException(XorStringDecoderC.decode(""));
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutList) {
        if (views != null && views.length != 0 && layoutTagFlags.get(layoutList) > 0){
            if (views[0].getTag() == null) {
                throw new RuntimeException(XorStringDecoderB.decode(""));
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String targetTag) {
        if (targetTag == null) return 0;
        
        Integer intermediateMap = LayoutIdMap.layoutIds.get(targetTag);
        return (intermediateMap == null) ? 0 : intermediateMap.intValue();
    }

    @Override
    public String convertBrIdToString(int targetLoc) {
        return BrIdNameMap.brIdNames.get(targetLoc);
    }

    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> shamResult = new ArrayList<DataBinderMapper>(1);
        shamResult.add(new DataBinderMapperImpl());
        return shamResult;
    }
}
