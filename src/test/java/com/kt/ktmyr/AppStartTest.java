/*
 * Follows the app's start. The splash activity finishes right away, after setting a non-empty Adid
 * in Constants and starting MainActivity. That intent, built into a MainActivity, gives a WebView
 * that uses MyWebViewClient and whose last loaded page is the server_url string resource.
 */
package com.kt.ktmyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import com.kt.ktmyr.Common.Constants;
import com.kt.ktmyr.Util.MyWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensTheMainScreenWithTheServersPage() {
        SplashActivity_2 splash = Robolectric.buildActivity(SplashActivity_2.class).setup().get();
        assertTrue(splash.isFinishing());
        assertFalse(Constants.INSTANCE.getAdid().isEmpty());

        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The splash's intent is passed on as it is, so the main screen sees any extras the splash
        // put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView web = main.findViewById(R.id.mainWebView);
        assertTrue(Shadows.shadowOf(web).getWebViewClient() instanceof MyWebViewClient);
        assertEquals(main.getString(R.string.server_url), Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
