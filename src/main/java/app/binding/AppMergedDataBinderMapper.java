/*
 * Registers the app's mapper when constructed, so binding lookups consult it and also its declared
 * dependency mapper.
 */
package app.binding;

import androidx.databinding.MergedDataBinderMapper;

public class AppMergedDataBinderMapper extends MergedDataBinderMapper {
    public AppMergedDataBinderMapper() {
        addMapper(new AppDataBinderMapper());
    }
}
