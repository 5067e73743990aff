/*
 * Checks PackageUtil against the Robolectric application. The generated ID is kept across calls
 * and instances, and the file name and extension are cut from a URL's last segment. Repeated
 * image-file calls yield distinct files.
 */
package com.kt.ktmyr.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PackageUtil util = new PackageUtil();

    @Test
    public void appIdIsMadeOnceAndKept() {
        String first = util.getAdid(context);
        assertEquals(36, first.length());
        assertEquals(first, util.getAdid(context));
        // A new PackageUtil returns the same value, so the ID is kept outside the instance rather
        // than in one of its fields.
        assertEquals(first, new PackageUtil().getAdid((Application) context));
    }

    @Test
    public void fileNameAndExtensionComeFromTheUrlsLastPart() {
        assertEquals("photo.jpg", util.getFileNameFromUrl("https://shop.example/img/photo.jpg"));
        assertEquals("jpg", util.getFileExtFromUrl("https://shop.example/img/photo.jpg"));
        // An empty URL yields an empty name, and a last part with no dot yields an empty
        // extension.
        assertEquals("", util.getFileNameFromUrl(""));
        assertEquals("", util.getFileExtFromUrl("noextension"));
    }

    @Test
    public void versionNameIsTheManifestsAndTempImagesAreDistinct() throws Exception {
        assertEquals("1.3", util.getVersionName(context));
        File a = util.createImageFile(context);
        // Two calls in a row must give two different files, so their names cannot collide.
        File b = util.createImageFile(context);
        assertTrue(a.exists());
        assertNotEquals(a, b);
    }
}
