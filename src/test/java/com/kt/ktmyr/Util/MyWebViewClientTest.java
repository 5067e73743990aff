/*
 * Exercises the WebViewClient that MainActivity installs on its main WebView by calling the
 * client's callbacks directly. The outcome is read from Robolectric shadows: the last URL handed
 * to loadUrl, and the next activity the app started. Each test gets a freshly set up activity, and
 * setUp empties the start queue first, so only starts caused by the test are seen. The start page
 * that the activity loads during setup marks that no new page was loaded.
 */
package com.kt.ktmyr.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.kt.ktmyr.MainActivity;
import com.xshield.dc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewClientTest {
    private static final String ERROR_PAGE = "file:///android_asset/html/Error.html";
    private MainActivity activity;
    private WebView view;
    private MyWebViewClient client;
    private ShadowActivity shadowActivity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = activity.mainWebView;
        // The client is taken from the view's shadow, so the test covers the instance MainActivity
        // wired up rather than a new one.
        client = (MyWebViewClient) Shadows.shadowOf(view).getWebViewClient();
        shadowActivity = Shadows.shadowOf(activity);
        // Discards one start intent queued during setup, so the assertNull checks below see only
        // starts caused by the test.
        shadowActivity.getNextStartedActivity();
    }

    private String lastUrl() {
        return Shadows.shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void webLinksStayInTheViewAndMarketLinksOpenTheStore() {
        // The market prefix is a hidden string, so an https store link is an ordinary page here.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://play.google.com/store/apps/details?id=a.b"));
        assertNull(shadowActivity.getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=a.b"));
        Intent market = shadowActivity.getNextStartedActivity();
        assertEquals(dc.ʒ͍̒͏(1982046976), market.getAction());
        // The store intent carries the link unchanged as its data.
        assertEquals("market://details?id=a.b", market.getDataString());
    }

    @Test
    public void intentLinkWithoutAnAppGoesToTheMarketForItsPackage() {
        String url = "intent://scan#Intent;scheme=zxing;package=com.example.scan;"
                + "S.browser_fallback_url=https%3A%2F%2Fshop.example%2Fscan;end";
        assertTrue(client.shouldOverrideUrlLoading(view, url));
        Intent market = shadowActivity.getNextStartedActivity();
        // The package takes precedence over the fallback URL: the started link is the market
        // prefix followed by the package, here the prefix plus "com.example.scan".
        assertEquals(client.getURI_SCHEME_MARKET() + "com.example.scan", market.getDataString());

        // without a package nothing can take it, and the view is asked to load it
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://scan#Intent;scheme=zxing;end"));
        assertNull(shadowActivity.getNextStartedActivity());
        assertEquals("intent://scan#Intent;scheme=zxing;end", lastUrl());
    }

    @Test
    public void telAndMailtoOpenOutsideTheApp() {
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0101234567"));
        assertEquals("tel:0101234567", shadowActivity.getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@shop.example"));
        assertEquals("mailto:help@shop.example", shadowActivity.getNextStartedActivity().getDataString());

        // with no app that takes the link, it is used up and the app goes on
        Shadows.shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes an unresolvable intent throw ActivityNotFoundException from
        // startActivity, so this call covers the path where no app takes the link.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0101234567"));
    }

    @Test
    public void intentFallbackLoadsOnlyAWebPageAndScriptsOfLocalPagesReadNoOtherFile() {
        Intent local = new Intent().setPackage("com.example.scan")
                .putExtra(client.getINTENT_FALLBACK_URL(), "file:///sdcard/Download/note.html");
        assertTrue(client.doFallback(view, local));
        assertEquals(client.getURI_SCHEME_MARKET() + "com.example.scan",
                shadowActivity.getNextStartedActivity().getDataString());
        // The last load is still the start page from setup, so the file URL fallback was never
        // loaded, although the package was still sent to the market.
        assertEquals("http://127.0.0.1:18080/", lastUrl());

        // With no package, the https fallback is loaded directly in the view.
        Intent web = new Intent().putExtra(client.getINTENT_FALLBACK_URL(), "https://shop.example/scan");
        assertTrue(client.doFallback(view, web));
        assertEquals("https://shop.example/scan", lastUrl());

        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
    }

    /**
     * Both network errors share ERROR_CONNECT from the stub below, so their different outcomes
     * show the choice rests on the description. A connection reset keeps the page and a lost
     * connection shows the error page; a 404 never does, and a 500 does only for the main frame.
     */
    @Test
    public void errorsShowTheErrorPageButNotFoundAndOtherFailuresDoNot() {
        client.onReceivedHttpError(view, MAIN_FRAME, response(404));
        client.onReceivedError(view, MAIN_FRAME, error("net::ERR_CONNECTION_RESET"));
        assertEquals("http://127.0.0.1:18080/", lastUrl());
        client.onReceivedError(view, MAIN_FRAME, error("net::ERR_INTERNET_DISCONNECTED"));
        assertEquals(ERROR_PAGE, lastUrl());

        // Reloads the start page so the next assertion can tell whether the subframe error caused
        // a new load.
        view.loadUrl("http://127.0.0.1:18080/");
        client.onReceivedHttpError(view, frame(false), response(500));
        assertEquals("http://127.0.0.1:18080/", lastUrl());
        client.onReceivedHttpError(view, MAIN_FRAME, response(500));
        assertEquals(ERROR_PAGE, lastUrl());
    }

    /**
     * Shared main-frame request; the tests above can use it because static fields are set when the
     * class loads, before any test runs.
     */
    private static final WebResourceRequest MAIN_FRAME = frame(true);

    /**
     * Request stub whose only varying answer is isForMainFrame; the URL is always the start page.
     */
    private static WebResourceRequest frame(boolean main) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("http://127.0.0.1:18080/");
            }

            public boolean isForMainFrame() {
                return main;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * The error code is fixed, so tests can vary only the description text.
     */
    private static WebResourceError error(String description) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        };
    }

    @Test
    public void myInfoPageClosesOnlyAPopup() {
        assertFalse(client.shouldOverrideUrlLoading(view, "https://shop.example/fe/mypage/main.do"));
        // The "popup" tag marks the view as a popup; only then is the my-page link taken over and
        // the view told to close itself.
        view.setTag("popup");
        assertTrue(client.shouldOverrideUrlLoading(view, "https://shop.example/fe/mypage/main.do"));
        assertEquals("javascript:self.close();", lastUrl());
    }

    @Test
    public void progressShowsWhileAPageLoads() {
        // onPageStarted shows a progress dialog and onPageFinished dismisses it; both checks look
        // at the most recent dialog.
        client.onPageStarted(view, "http://127.0.0.1:18080/", null);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(view, "http://127.0.0.1:18080/");
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Response stub with an empty body and no headers; only the status differs between calls.
     */
    private static WebResourceResponse response(int status) {
        return new WebResourceResponse("text/html", "utf-8", status, "status", null,
                new ByteArrayInputStream(new byte[0]));
    }
}
