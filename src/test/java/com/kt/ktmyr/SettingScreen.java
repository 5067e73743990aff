/*
 * Test helper that reaches the settings screen through the main screen, as a user would, and polls
 * the main looper until asynchronous answers arrive. open() relies on waitUntil to catch the
 * intent that the settings button starts.
 */
package com.kt.ktmyr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.kt.ktmyr.Common.Constants;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Opens the settings as the app does (main screen, settings button, the server's answer) and waits for answers. */
public final class SettingScreen {
    private SettingScreen() {
    }

    /** Idles the main looper until the condition holds (HTTP answers arrive there). */
    public static void waitUntil(BooleanSupplier done) {
        // The condition is checked once before any idling, so one that already holds returns at
        // once. Otherwise it runs up to 500 rounds with a 10 ms sleep each, at least 5 s in all,
        // before the assertion fails.
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 500 && !met; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            met = done.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    /** As a freshly started app: no time in the background yet. */
    public static ActivityController<SettingActivity> open() {
        Constants.INSTANCE.setBackgroundTime("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        // This is a one-element array because the lambda may only capture effectively final
        // locals, yet it must keep the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so it is stored in the same
        // call that tests it.
        waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(SettingActivity.class, next[0]).setup();
    }
}
