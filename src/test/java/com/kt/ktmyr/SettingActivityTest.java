package com.kt.ktmyr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(SettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsTheWidgetLine() {
        SettingActivity s = SettingScreen.open().get();
        assertEquals("Acme 모바일 5G 슬림", text(s, R.id.payment_name));
        assertEquals("010-****-5678", text(s, R.id.phoneNum));
        assertEquals(View.VISIBLE, s.findViewById(R.id.repCircuitYn).getVisibility());
        ImageView brand = s.findViewById(R.id.brandImg);
        SettingScreen.waitUntil(() -> brand.getDrawable() != null);
    }
}
