/*
 * Robolectric tests of the UAF client's request path. dispatchRequest takes an operation name and
 * a JSON message, fetches the trusted facets named by the appID and looks in AuthenticatorRegistry
 * for an authenticator that fits the policy; it then starts AsmListActivity so the user can choose
 * one. Every ending reaches the result listener set in setUp, which the tests collect as "status
 * message" strings. registry() first lets the real GetInfo finish and then adds a passcode
 * authenticator by hand. serveTrustedFacets runs a local HTTP server whose list names the app's
 * own facet, and pumpUntil lets background work and the main looper run in turn.
 */
package com.kt.ibaf.sdk.client.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.kt.ibaf.sdk.R;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.CommandStringDecoder;
import com.kt.ibaf.sdk.client.asm.handler.AuthenticatorRegistry;
import com.kt.ibaf.sdk.client.asm.handler.AuthenticatorSession;
import com.kt.ibaf.sdk.client.asm.ui.AsmListActivity;
import com.kt.ibaf.sdk.client.model.ClientStrings;
import com.kt.ibaf.sdk.common.StateManager;
import com.xshield.dc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UafProcessorTest {
    /** The UAF operation's name, as the client compares it. */
    static final String UAF_OPERATION = CommandStringDecoder.decode(dc.ǌ̒ʑǎ(-963572548));

    /**
     * One entry per listener call, in the form "status uafMessage"; a null message shows as
     * "null", which explains the "[5 null]" style of the expected strings.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    /**
     * Only the tests that call serveTrustedFacets set this field, so tearDown stops the server
     * only when it is non-null.
     */
    private HttpServer facets;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UafClientContext.getInstance().setResultListener((status, extra, uafMessage) -> results.add(status + " " + uafMessage));
    }

    @After
    public void tearDown() {
        if (facets != null) {
            facets.stop(0);
        }
    }

    /**
     * Each round runs the queued main-looper tasks and then sleeps 10 ms, for at most 200 rounds
     * (about 2 s plus task time), and it stops as soon as the condition holds. It never fails on
     * its own, so a timeout shows up as a failure of the assertion that follows it.
     */
    private void pumpUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The client's ASM group after its GetInfo: on this host the ASM reports no authenticator (its
     * database's SQL is hidden), so the request ends with NO_SUITABLE_AUTHENTICATOR; then the
     * group is given a passcode authenticator as a GetInfo would list it.
     */
    private void registry(boolean withPasscodeAuthenticator) throws InterruptedException {
        AuthenticatorRegistry.init(activity);
        // addGroup starts the group's GetInfo. Its ending, "5 null", is waited for and then
        // cleared, so that later assertions see only their own results.
        AuthenticatorRegistry.addGroup(0, null, false);
        pumpUntil(() -> !results.isEmpty());
        assertEquals("[5 null]", results.toString());
        results.clear();
        if (withPasscodeAuthenticator) {
            // The single-quoted JSON parses because Gson reads leniently. userVerification 4
            // matches the only value the policy in regMessage accepts.
            AuthenticatorRegistry.getGroups().get(0).addAuthenticators(new Gson().fromJson(
                    "[{'authenticatorIndex':1,'aaid':'0012#0001','assertionScheme':'UAFV1TLV','authenticationAlgorithm':1,"
                            + "'attestationTypes':[15880],'userVerification':4,'title':'PIN'}]", AuthenticatorInfo[].class));
        }
    }

    private String regMessage(String appID) {
        // A one-element Reg request with the given appID, a fixed challenge, a username and a
        // policy accepting userVerification 4. The single quotes become double quotes, and the
        // array string is then wrapped as the uafProtocolMessage field of an outer object.
        String request = ("[{'header':{'upv':{'major':1,'minor':0},'op':'Reg','appID':'" + appID + "'},"
                + "'challenge':'H9iW9yA9aAXF_lelQoi_DhUk514Ad8Tqv0zCnCqKDpo','username':'alice',"
                + "'policy':{'accepted':[[{'userVerification':4}]]}}]").replace('\'', '"');
        JsonObject message = new JsonObject();
        message.addProperty("uafProtocolMessage", request);
        return message.toString();
    }

    private String serveTrustedFacets() throws Exception {
        // The list names only the facet UrlResolver.resolveUrl gives for this activity, so the
        // facet check passes for this app and for no other.
        String body = ("{'trustedFacets':[{'version':{'major':1,'minor':0},'ids':['" + UrlResolver.resolveUrl(activity) + "']}]}")
                .replace('\'', '"');
        // Port 0 lets the system pick a free port. The returned URL carries the port actually
        // bound, and the tests use that URL as the appID.
        facets = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        facets.createContext("/facets", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        facets.start();
        return "http://127.0.0.1:" + facets.getAddress().getPort() + "/facets";
    }

    @Test
    public void registrationGoesFromTheUafMessageToTheChosenAuthenticatorAndEndsWithTheAsmsError() throws Exception {
        registry(true);
        String appID = serveTrustedFacets();

        UafProcessor.dispatchRequest(activity, new ClientStrings(UAF_OPERATION, regMessage(appID), null));
        // Waiting for either a started activity or a result means a failure shows as a wrong
        // intent or an unexpected result rather than a hang.
        pumpUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null || !results.isEmpty());
        Intent choice = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AsmListActivity.class.getName(), choice.getComponent().getClassName());
        // The chooser intent carries the appID under the empty-string key.
        assertEquals(appID, choice.getStringExtra(""));
        // Exactly one authenticator is offered: the passcode one added by registry(true).
        assertEquals(1, UafProcessor.getAuthenticatorInfos().length);

        AsmListActivity list = Robolectric.buildActivity(AsmListActivity.class, choice).setup().get();
        ListView rows = list.findViewById(R.id.ibaf_asm_list);
        // Picking the first row hands the request to the ASM, and the state manager stays busy
        // until the result arrives; the two asserts after the result show it is released and the
        // list closes.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(StateManager.getInstance().isBusy());
        pumpUntil(() -> !results.isEmpty());

        // the ASM finds no authenticator in its database (hidden SQL): ASM error 1, UAF UNKNOWN
        assertEquals("[255 null]", results.toString());
        assertTrue(list.isFinishing());
        assertFalse(StateManager.getInstance().isBusy());
    }

    @Test
    public void requestsTheClientCannotServeEndWithTheirErrorCodes() throws Exception {
        // A null request, an operation other than UAF_OPERATION and an unparsable message each end
        // at once with 6, without pumping the looper.
        UafProcessor.dispatchRequest(activity, null);
        UafProcessor.dispatchRequest(activity, new ClientStrings("Discover", null, null));
        UafProcessor.dispatchRequest(activity, new ClientStrings(UAF_OPERATION, "not json", null));
        assertEquals("[6 null, 6 null, 6 null]", results.toString());

        results.clear();
        registry(true);
        // Nothing answers at this appID, so fetching the facets fails and the request ends with 6
        // as well.
        UafProcessor.dispatchRequest(activity, new ClientStrings(UAF_OPERATION, regMessage("http://127.0.0.1:1/facets"), null));
        pumpUntil(() -> !results.isEmpty());
        assertEquals("[6 null]", results.toString());

        results.clear();
        // With no authenticator added, the facet check passes but nothing fits the policy: the
        // result is 5 and no chooser is started.
        registry(false);
        String appID = serveTrustedFacets();
        UafProcessor.dispatchRequest(activity, new ClientStrings(UAF_OPERATION, regMessage(appID), null));
        pumpUntil(() -> !results.isEmpty());
        assertEquals("[5 null]", results.toString());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void asmAnswersAreReadByTheirRequestCode() throws Exception {
        registry(true);
        try {
            // A GetInfo answer with statusCode 1 under FLAG_FINISHED leaves the group without
            // authenticators; this throws a UafException with 5 instead of calling the listener.
            UafProcessor.handleActivityResult(activity, AuthenticatorRegistry.FLAG_FINISHED, answer("{\"statusCode\":1}"));
            fail("a GetInfo error leaves no authenticators");
        } catch (UafException e) {
            assertEquals(5, e.getStatusCode());
        }
        // Under FLAG_LOCAL the ASM's status, 3 here, goes straight to the listener.
        UafProcessor.handleActivityResult(activity, AuthenticatorRegistry.FLAG_LOCAL, answer("{\"statusCode\":3}"));
        assertEquals("[3 null]", results.toString());
        // A null message under FLAG_NOTIFY and an empty object under the unknown code 0x0100 both
        // throw with 255.
        for (Intent unreadable : new Intent[] { answer(null), answer("{}") }) {
            try {
                UafProcessor.handleActivityResult(activity, unreadable.getStringExtra("") == null
                        ? AuthenticatorRegistry.FLAG_NOTIFY : 0x0100, unreadable);
                fail("an answer without message or request code is unknown");
            } catch (UafException e) {
                assertEquals(255, e.getStatusCode());
            }
        }
    }

    @Test
    public void anAuthenticatorWithoutRegistrationsIsNotRegistered() {
        AuthenticatorSession session = new AuthenticatorSession(false);
        session.addAuthenticators(new Gson().fromJson("[{'aaid':'0012#0001'}]", AuthenticatorInfo[].class));
        // The aaid is known to the session, but an authenticator without registrations does not
        // count as registered, before or after resizeRegistrations.
        assertFalse(session.isRegistered("0012#0001"));
        session.resizeRegistrations();
        assertFalse(session.isRegistered("0012#0001"));
    }

    /**
     * The JSON goes under the same empty-string key that the chooser intent uses for the appID.
     */
    private static Intent answer(String json) {
        return new Intent().putExtra("", json);
    }
}
