/*
 * Runs the library under Robolectric against a local SamServer, which is started on a free port
 * before each test and stopped after it. reset() clears the disabled flag and both message sets,
 * because Sam, RequestInfo, TokenCache and PrefsStore keep process-wide static state that would
 * otherwise carry from one test to the next. Most tests follow the same order: init() stores the
 * app code and port through Sam.getInstance, wifi() sets the shadow network state, a message is
 * queued, and a request object sends it over TCP while the server records each line it receives.
 * call() reaches private request methods by reflection.
 */
package com.garridex.sam.device;

import static com.garridex.sam.device.SamRulesTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.kt.ktmyr.MainActivity;
import com.kt.ktmyr.R;
import com.kt.ktmyr.SplashActivity_2;
import com.kt.ktmyr.Util.SamControll;
import com.xshield.dc;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import server.SamServer;

@RunWith(RobolectricTestRunner.class)
public class SamTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SamServer server;

    @Before
    public void reset() throws Exception {
        Sam.libDisabled = false;
        ServiceConfig.tokenSet = null;
        ServiceConfig.pendingSet = null;
        // Port 0 lets the system choose a free port, and server.port() reports it to init().
        server = SamServer.start(0);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** Sets the library up; on this host its constructor ends at the hidden secure setting. */
    private void init(String appCode, int port) {
        // The NullPointerException is expected, and the tests rely on getInstance storing its
        // parameters, the port among them, before it throws: later requests reach server.port().
        assertThrows(NullPointerException.class, () -> Sam.getInstance(app, appCode, "1.3", "1", String.valueOf(port), false));
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Replaces the Wi-Fi entry of the shadow ConnectivityManager, so the library's
        // connectivity check sees the device as online or offline.
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        // Takes the first method with the given name, whatever its parameter types; only methods
        // declared on the target's own class are searched, not inherited ones.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void appStartSetsTheLibraryUpAndGoesOnPastIt() throws Exception {
        // Building the splash screen to the resumed state runs the app's own startup, which sets
        // the library up and then starts MainActivity.
        SplashActivity_2 splash = Robolectric.buildActivity(SplashActivity_2.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored port comes from the app's sam_port resource, and the version is the one the
        // app passed to getInstance.
        assertEquals(app.getString(R.string.sam_port), RequestInfo.getPort());
        assertEquals("1.3", RequestInfo.getAppVersion());
        assertThrows(Exception.class, () -> Sam.getInstance(app));
        // The menu calls only have to complete without throwing; nothing they send is checked.
        SamControll.INSTANCE.samOpenMenu("001");
        SamControll.INSTANCE.samCloseMenu("001");
    }

    @Test
    public void parametersOutOfRuleTurnTheLibraryOff() {
        // Each row breaks one rule: an 11-character app code, a two-character third parameter, a
        // port containing a letter, and a six-digit port.
        for (String[] p : new String[][] {{"ABCDEFGHIJK", "1", "18081"}, {"APP", "12", "18081"},
                {"APP", "1", "18a81"}, {"APP", "1", "180810"}}) {
            Sam.libDisabled = false;
            // Setting the port to 1 before each call shows that a rejected call never stores its
            // own port.
            RequestInfo.setPort("1");
            Sam.getInstance(app, p[0], "1.3", p[1], p[2], false);
            assertTrue(Arrays.toString(p), Sam.libDisabled);
            assertEquals("1", RequestInfo.getPort());
        }
        // Once off, even right parameters leave it off.
        Sam.getInstance(app, "APP", "1.3", "1", "18081", false);
        assertEquals("1", RequestInfo.getPort());
    }

    @Test
    public void queuedRequestGoesOverTcpAndItsReplyIsParsed() throws Exception {
        init("APP", server.port());
        wifi(true);
        String start = message("10", "start");
        TokenCache.addPending(start);
        AuthKeyRequest request = new AuthKeyRequest(null, 1);
        // run() takes the queued message and sends it as one request, and the server records it
        // unchanged.
        request.run();
        assertEquals(Arrays.asList(start), server.received());
        // The auth key is taken only when the result code equals a hidden value.
        assertEquals("", request.getAuthKey());

        String widget = message("22", "widget");
        TokenCache.addPending(widget);
        // sendRequest returns the parsed reply as a JSON object, and the service code of the reply
        // sits under the key that dc returns.
        JSONObject reply = (JSONObject) call(new AuthKeyRequest(null, 1), "sendRequest");
        assertEquals("22", reply.getString(dc.ȒƏˎ͌(-871540363)));

        TokenCache.addPending(message("21", "menu"));
        // ServerRequestTask sends the third queued message; the server has now received three
        // requests, while the result map for this reply is empty.
        Map<String, String> result = new ServerRequestTask(null, 1).call();
        assertEquals(3, server.received().size());
        assertTrue(result.isEmpty());
    }

    @Test
    public void shortReplyUnreachableServerAndOfflineDeviceGiveNoResult() throws Exception {
        init("APP", server.port());
        wifi(true);
        // A message far shorter than 146 characters is still sent as it is; only the reply parsing
        // rejects it, and sendRequest returns an empty JSON object rather than null.
        TokenCache.addPending("010garbage");
        JSONObject reply = (JSONObject) call(new AuthKeyRequest(null, 1), "sendRequest");
        assertEquals("010garbage", server.received().get(0));
        assertEquals(0, reply.length());
        AuthKeyRequest parser = new AuthKeyRequest(null, 1);
        String header = message("22", "x");
        // processResponse needs at least 123 characters: a reply cut to 122 gives null, one of 123
        // gives the service code.
        assertNull(call(parser, "processResponse", header.substring(0, 122)));
        assertEquals("22", call(parser, "processResponse", header.substring(0, 123)));
        // ServerRequestTask also returns null for a 122-character reply.
        assertNull(call(new ServerRequestTask(null, 1), "processResponse", header.substring(0, 122)));

        int closed;
        // The socket is closed as soon as its port is read, so connecting to that port is expected
        // to be refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        init("APP", closed);
        TokenCache.addPending(message("10", "lost"));
        // A refused connection makes sendRequest return null, unlike the empty object it returns
        // for a short reply.
        assertNull(call(new AuthKeyRequest(null, 1), "sendRequest"));

        init("APP", server.port());
        wifi(false);
        TokenCache.addPending(message("10", "offline"));
        new AuthKeyRequest(null, 1).run();
        // With Wi-Fi off, run() sends nothing, so the server still has only the first message of
        // this test.
        assertEquals(1, server.received().size());
    }

    @Test
    public void prefsKeepTheSuccessCodeAndHandTheFirstStoredMessageBack() {
        init("APP", server.port());
        // Clears the library's preferences file, whose name is decoded from
        // ServiceConfig.PREFS_KEY, so no codes stored by earlier tests remain.
        app.getSharedPreferences(StringDecoder.decodeCharsB(ServiceConfig.PREFS_KEY), 0).edit().clear().commit();
        assertNull(PrefsStore.getFirstPref(null));
        PrefsStore.savePref("10", "ab");
        // A value saved under code 10 alone is not enough for getFirstPref(null) to return
        // anything.
        assertNull(PrefsStore.getFirstPref(null));
        PrefsStore.savePref("22", "widget");
        PrefsStore.savePref("00", "start");
        // With a null argument, getFirstPref returns the value under 00 ahead of the one saved
        // earlier under 22.
        assertEquals("start", PrefsStore.getFirstPref(null));
        PrefsStore.savePref("00", "00");
        // Storing "00" under code 00 is what hasSuccessCode counts as success.
        assertTrue(PrefsStore.hasSuccessCode(app));
        // With W01 as the argument, getFirstPref returns the message saved under 22 instead.
        assertEquals("widget", PrefsStore.getFirstPref("W01"));
        DeviceInfo.resetState(app);
        // resetState clears the success code; loadPref then gives an empty string for code 00 and
        // null for 99, which was never stored.
        assertFalse(PrefsStore.hasSuccessCode(app));
        assertEquals("", PrefsStore.loadPref("00"));
        assertNull(PrefsStore.loadPref("99"));
    }

    @Test
    public void deviceUuidIsKeptInItsFile() throws Exception {
        // getUUID derives the value from the secure ANDROID_ID; the result is 36 characters long,
        // the length of a dashed UUID, and is written to a file.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        String uuid = DeviceInfo.getUUID(app);
        assertEquals(36, uuid.length());
        assertEquals(uuid, DeviceInfo.readUuidFile(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "fedcba9876543210");
        // Once the file exists it wins: a new ANDROID_ID leaves the UUID unchanged.
        assertEquals(uuid, DeviceInfo.getUUID(app));

        // Writing this value into .sam_uuid makes getUUID return a different UUID and write that
        // one back, as readUuidFile shows.
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), ".sam_uuid"))) {
            w.write("9774d56d682e549c");
        }
        String random = DeviceInfo.getUUID(app);
        assertNotEquals(uuid, random);
        assertEquals(random, DeviceInfo.readUuidFile(app));

        init("APP", server.port());
        // After init, both lookups by app code return the value stored in the file.
        assertEquals(random, DeviceInfo.getUuidFromLocal(app, "APP"));
        assertEquals(random, DeviceInfo.getOrCreateUuid(app, "APP"));
    }
}
