/*
 * A Robolectric test of the app's merged data-binding mapper, with Robolectric supplying the
 * Android View. An unknown or null layout tag gives id 0. BR id 0 maps to the first entry of
 * BrIdNameMap, while 7 has no name. A null component with layout id 1 yields no binder. The app
 * mapper declares exactly one dependency, the library's DataBinderMapperImpl.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppMergedDataBinderMapperTest {
    @Test
    public void lookupsGoThroughTheAppsMapperAndItsDependency() {
        AppMergedDataBinderMapper mapper = new AppMergedDataBinderMapper();
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"));
        assertEquals(0, mapper.getLayoutId(null));
        assertEquals(BrIdNameMap.brIdNames.get(0), mapper.convertBrIdToString(0));
        assertNull(mapper.convertBrIdToString(7));
        assertNull(mapper.getDataBinder(null, new View(RuntimeEnvironment.getApplication()), 1));

        AppDataBinderMapper app = new AppDataBinderMapper();
        assertEquals(1, app.collectDependencies().size());
        assertTrue(app.collectDependencies().get(0) instanceof DataBinderMapperImpl);
    }
}
