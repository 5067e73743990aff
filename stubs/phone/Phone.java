/*
 * Stand-in for the phone: under Robolectric it starts the stub servers, launches the app from its
 * launcher activity and prints what each screen it reaches shows (view ids, texts, checked and
 * enabled states). Run it with: mvn -B -q -Pstart test
 */
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kt.ktmyr.SplashActivity_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    @Test
    public void start() throws Exception {
        server.SamServer.start(Integer.parseInt(org.robolectric.RuntimeEnvironment.getApplication().getString(com.kt.ktmyr.R.string.sam_port)));
        server.FidoServer.launch(org.robolectric.RuntimeEnvironment.getApplication());
        server.AppServer.start();
        Activity activity = Robolectric.buildActivity(SplashActivity_2.class).setup().get();
        show(activity);
        for (int i = 0; i < 5; i++) {
            // Robolectric records a started activity without launching it, unlike a phone, so the
            // loop builds each next activity from its intent itself and follows at most five
            // screens.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            ShadowLooper.idleMainLooper();
            show(activity);
        }
        // the settings button: the setting info fetched, then the settings screen
        activity.findViewById(com.kt.ktmyr.R.id.setting).performClick();
        Intent settings = null;
        // On a phone the main looper runs by itself; under Robolectric its queued tasks can wait
        // until idleMainLooper runs them, so this polls every 10 ms, at most 500 times (about 5
        // seconds).
        for (int i = 0; i < 500 && settings == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            settings = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        show(Robolectric.buildActivity(com.kt.ktmyr.SettingActivity.class, settings).setup().get());
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView(), activity.getResources(), "  ");
    }

    private static void print(View view, Resources res, String indent) {
        String line = describe(view, res);
        if (line != null) {
            System.out.println(indent + line);
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), res, line == null ? indent : indent + "  ");
            }
        }
    }

    private static String describe(View view, Resources res) {
        if (view.getId() == View.NO_ID || view.getId() < 0x7f000000) {
            return null;
        }
        StringBuilder out = new StringBuilder(res.getResourceEntryName(view.getId()));
        out.append(" [").append(view.getClass().getSimpleName()).append(']');
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int image = Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            if (image >= 0x7f000000) {
                out.append(" image=").append(res.getResourceEntryName(image));
            }
        }
        if (view instanceof CompoundButton) {
            out.append(((CompoundButton) view).isChecked() ? " checked" : " unchecked");
        }
        if (view instanceof WebView) {
            out.append(" url=").append(Shadows.shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (!view.isEnabled()) {
            out.append(" disabled");
        }
        if (view.getVisibility() != View.VISIBLE) {
            out.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (view.getAlpha() < 1f) {
            out.append(" alpha=").append(view.getAlpha());
        }
        return out.toString();
    }
}
