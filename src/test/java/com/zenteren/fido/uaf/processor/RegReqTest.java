/*
 * Tests the registration path end to end and holds the fixtures that AuthReqTest imports. JSON is
 * written with single quotes and turned into double quotes before parsing. A request can be
 * wrapped in a UAFMessage, validated and unwrapped. RegReq then parses it, takes the authenticator
 * list and the trusted facets, and process(facetID, channelBinding) returns the matching
 * combinations and fills the final challenge params. Failures are checked by status through
 * assertStatus: 4 for the version changes, 5 when nothing matches, 6 for malformed messages and 7
 * for facet failures.
 */
package com.zenteren.fido.uaf.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenteren.fido.uaf.application.UAFMessage;
import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.zenteren.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.zenteren.fido.uaf.protocol.Operation;
import com.zenteren.fido.uaf.protocol.RegistrationResponse;
import com.zenteren.fido.uaf.util.Base64URLHelper;

import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class RegReqTest {

    /**
     * Besides naming the app, the https origin of this ID is accepted as a facet with no trusted
     * list (see the facet test).
     */
    static final String APP_ID = "https://rp.example.com/uaf/facets";
    static final String FACET = "android:apk-key-hash:Z2V0IHRoZSBmYWNldA";
    /**
     * Long enough to pass RegReq's challenge check, unlike "short" in the malformed-message test.
     */
    static final String CHALLENGE = "H9iW9yA9aAXF_lelQoi_DhUk514Ad8Tqv0zCnCqKDpo";

    /** A PIN (passcode) and a fingerprint authenticator, as the ASM's GetInfo lists them. */
    static AuthenticatorInfo[] authenticators() {
        // Gson reads the single-quoted JSON directly, so no quote conversion is needed here. The
        // PIN has userVerification 4 and keyProtection 1. The fingerprint has 2 and 2, and it
        // alone shows text/plain transactions.
        return new Gson().fromJson("["
                + "{'authenticatorIndex':0,'aaid':'0012#0001','assertionScheme':'UAFV1TLV','authenticationAlgorithm':1,"
                + "'attestationTypes':[15880],'userVerification':4,'keyProtection':1,'tcDisplay':0,'title':'PIN'},"
                + "{'authenticatorIndex':1,'aaid':'0012#0002','assertionScheme':'UAFV1TLV','authenticationAlgorithm':1,"
                + "'attestationTypes':[15880],'userVerification':2,'keyProtection':2,'tcDisplay':1,"
                + "'tcDisplayContentType':'text/plain','title':'Fingerprint'}]", AuthenticatorInfo[].class);
    }

    /**
     * A null appID drops the appID key. The fixed serverData is expected back unchanged in the
     * response test.
     */
    static String header(String op, String appID) {
        return "'header':{'upv':{'major':1,'minor':0},'op':'" + op + "'" + (appID == null ? "" : ",'appID':'" + appID + "'")
                + ",'serverData':'c2VydmVy'}";
    }

    static String regRequest(String policy) {
        return ("[{" + header("Reg", APP_ID) + ",'challenge':'" + CHALLENGE + "','username':'alice','policy':" + policy + "}]")
                .replace('\'', '"');
    }

    /**
     * The version must equal the request's upv, 1.0, for the list to be used; 1.1 gives status 7
     * in the facet test.
     */
    static String trustedFacets(String major, String minor) {
        return ("{'trustedFacets':[{'version':{'major':" + major + ",'minor':" + minor + "},'ids':['" + FACET + "']}]}")
                .replace('\'', '"');
    }

    /**
     * The protocol message becomes a JSON string value, with its quotes escaped, as
     * UAFMessage.fromJSON expects.
     */
    static String uafMessage(String protocolMessage) {
        JsonObject o = new JsonObject();
        o.addProperty("uafProtocolMessage", protocolMessage);
        return o.toString();
    }

    @Test
    public void regRequestIsParsedCheckedAndMatched() throws Exception {
        // The first set needs userVerification 4, which only the PIN has, and the second names the
        // fingerprint's AAID, so two single-authenticator combinations come back in set order.
        UAFMessage message = UAFMessage.fromJSON(uafMessage(regRequest(
                "{'accepted':[[{'userVerification':4}],[{'aaid':['0012#0002']}]]}".replace('\'', '"'))));
        message.checkValidation();
        assertEquals(Operation.Reg, message.getOperation());
        assertEquals(APP_ID, message.getAppID());

        RegReq req = new RegReq();
        req.parseMessage(message.getUafProtocolMessage());
        req.setAuthenticatorInfos(authenticators());
        req.setTrustedFacets(trustedFacets("1", "0"));
        AuthenticatorInfo[][] matched = req.process(FACET, null);

        assertEquals(2, matched.length);
        assertEquals("PIN", matched[0][0].getTitle());
        assertEquals("Fingerprint", matched[1][0].getTitle());
        assertEquals("alice", req.getRegisterRequest().getUsername());
        assertEquals("Reg", req.getOperation().toString());
        // The final challenge params are base64url-encoded JSON. A null channel binding gives an
        // empty channelBinding object.
        JsonObject fc = JsonParser.parseString(new String(Base64URLHelper.decode(req.getFinalChallengeParams()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(APP_ID, fc.get("appID").getAsString());
        assertEquals(CHALLENGE, fc.get("challenge").getAsString());
        assertEquals(FACET, fc.get("facetID").getAsString());
        assertEquals(0, fc.getAsJsonObject("channelBinding").size());
    }

    @Test
    public void responseIsAProtocolArrayWithTheRequestHeader() throws Exception {
        RegReq req = new RegReq();
        req.parseMessage(regRequest("{'accepted':[[{'userVerification':4}]]}".replace('\'', '"')));
        RegistrationResponse response = new RegistrationResponse();
        // The response reuses the request's header, so op and serverData are echoed. It goes
        // through a UAFMessage and back, and selectRequest picks the object out of the protocol
        // array.
        response.setHeader(req.getRegisterRequest().getHeader());
        response.setFcParams("ZmM");
        AuthenticatorRegistrationAssertion assertion = new AuthenticatorRegistrationAssertion();
        assertion.setAssertionScheme("UAFV1TLV");
        assertion.setAssertion("AT4");
        response.addAssertion(assertion);
        UAFMessage out = new UAFMessage();
        out.setUafProtocolMessage(response.toJSON());

        UAFMessage back = UAFMessage.fromJSON(out.toJSON());
        JsonObject sent = UAFMessage.selectRequest(back.getUafProtocolMessage());
        assertEquals("Reg", sent.getAsJsonObject("header").get("op").getAsString());
        assertEquals("c2VydmVy", sent.getAsJsonObject("header").get("serverData").getAsString());
        assertEquals("ZmM", sent.get("fcParams").getAsString());
        assertEquals("AT4", sent.getAsJsonArray("assertions").get(0).getAsJsonObject().get("assertion").getAsString());
    }

    @Test
    public void malformedMessagesAreRejectedWithTheirStatus() throws Exception {
        try {
            // Truncated JSON fails as IOException, not as UafException.
            UAFMessage.fromJSON("{\"uafProtocolMessage\": ");
            fail("expected IOException");
        } catch (IOException expected) {
            // the caller answers PROTOCOL_ERROR
        }
        String v11 = regRequest("{'accepted':[[{}]]}".replace('\'', '"')).replace("\"minor\":0", "\"minor\":1");
        // Minor version 1 passes parsing but fails checkValidation with 4.
        assertStatus(4, () -> UAFMessage.fromJSON(uafMessage(v11)).checkValidation());
        // A protocol message without a header gives 6.
        assertStatus(6, () -> UAFMessage.fromJSON(uafMessage("{\"op\":\"Reg\"}")).checkValidation());
        // A top-level array instead of an object is refused inside fromJSON itself.
        assertStatus(6, () -> UAFMessage.fromJSON("[1]"));
        String policy = "{\"accepted\":[[{}]]}";
        assertStatus(6, () -> UAFMessage.fromJSON(uafMessage(regRequest(policy).replace("\"Reg\"", "\"Sign\""))).checkValidation());
        // new char[1537] holds NUL characters, which replace() turns into 1537 'a's, so serverData
        // becomes too long for validation.
        assertStatus(6, () -> UAFMessage.fromJSON(uafMessage(regRequest(policy).replace("c2VydmVy", new String(new char[1537])
                .replace('\0', 'a')))).checkValidation());
        // RegReq.parseMessage refuses a non-Reg op, an empty username, a short challenge and a
        // null policy, each with 6.
        assertStatus(6, () -> new RegReq().parseMessage(regRequest(policy).replace("\"Reg\"", "\"Auth\"")));
        assertStatus(6, () -> new RegReq().parseMessage(regRequest(policy).replace("\"alice\"", "\"\"")));
        assertStatus(6, () -> new RegReq().parseMessage(regRequest(policy).replace(CHALLENGE, "short")));
        assertStatus(6, () -> new RegReq().parseMessage(regRequest("null")));
    }

    @Test
    public void facetMustBeTheAppIdItsHostOrTrusted() throws Exception {
        String policy = "{\"accepted\":[[{\"userVerification\":4}]]}";
        // With no setTrustedFacets call, FACET is neither the app ID nor its origin, so it is
        // refused.
        RegReq untrusted = request(policy);
        assertStatus(7, () -> untrusted.process(FACET, null));
        RegReq otherVersion = request(policy);
        otherVersion.setTrustedFacets(trustedFacets("1", "1"));
        assertStatus(7, () -> otherVersion.process(FACET, null));
        RegReq badList = request(policy);
        // A list that can't be parsed is treated like a missing one: 7.
        badList.setTrustedFacets("not json {");
        assertStatus(7, () -> badList.process(FACET, null));

        // The app ID's own origin passes without any list; another host of the same domain does
        // not.
        request(policy).process("https://rp.example.com", null);
        assertStatus(7, () -> request(policy).process("https://other.example.com", null));

        // With the appID removed from the header, the facet stands in as appID and no trusted list
        // is needed. The channel binding JSON is carried into the final challenge params as given.
        RegReq noAppID = new RegReq();
        noAppID.parseMessage(regRequest(policy).replace(",\"appID\":\"" + APP_ID + "\"", ""));
        noAppID.setAuthenticatorInfos(authenticators());
        noAppID.process(FACET, "{\"tlsUnique\":\"dGxz\"}");
        JsonObject fc = JsonParser.parseString(new String(Base64URLHelper.decode(noAppID.getFinalChallengeParams()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(FACET, fc.get("appID").getAsString());
        assertEquals("dGxz", fc.getAsJsonObject("channelBinding").get("tlsUnique").getAsString());
    }

    @Test
    public void policyCombinationsAndDisallowedAuthenticators() throws Exception {
        // Both criteria of one set must be met, by two different authenticators.
        AuthenticatorInfo[][] both = trusted("{'accepted':[[{'userVerification':4},{'keyProtection':3}]]}").process(FACET, null);
        assertEquals(1, both.length);
        assertArrayEquals(new String[] { "PIN", "Fingerprint" }, titles(both[0]));
        // One criterion met by either authenticator gives one combination each.
        assertEquals(2, trusted("{'accepted':[[{'assertionSchemes':['UAFV1TLV']}]]}").process(FACET, null).length);
        // A disallowed authenticator is never offered.
        AuthenticatorInfo[][] allowed = trusted("{'accepted':[[{'vendorID':['0012']}]],'disallowed':[{'aaid':['0012#0001']}]}")
                .process(FACET, null);
        assertEquals(1, allowed.length);
        assertEquals("Fingerprint", allowed[0][0].getTitle());
        // USER_VERIFY_ALL (0x400) asks for every listed method at once: no single authenticator has both.
        assertStatus(5, () -> trusted("{'accepted':[[{'userVerification':1030}]]}").process(FACET, null));
        assertEquals(2, trusted("{'accepted':[[{'userVerification':6}]]}").process(FACET, null).length);
        // Both authenticators use algorithm 1 and attestation type 15880, so neither set can be
        // met.
        assertStatus(5, () -> trusted("{'accepted':[[{'authenticationAlgorithms':[2]}],[{'attestationTypes':[15879]}]]}")
                .process(FACET, null));
    }

    /**
     * Parses a Reg request and adds the two authenticators but no trusted facets, so only facets
     * that need no list pass.
     */
    private static RegReq request(String policy) throws UafException {
        RegReq req = new RegReq();
        req.parseMessage(regRequest(policy));
        req.setAuthenticatorInfos(authenticators());
        return req;
    }

    /**
     * Converts quotes itself and adds a 1.0 list naming FACET, so process(FACET, null) gets past
     * the facet check.
     */
    private static RegReq trusted(String policy) throws UafException {
        RegReq req = request(policy.replace('\'', '"'));
        req.setTrustedFacets(trustedFacets("1", "0"));
        return req;
    }

    static String[] titles(AuthenticatorInfo[] infos) {
        String[] titles = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            titles[i] = infos[i].getTitle();
        }
        return titles;
    }

    /**
     * Lets a lambda throw checked exceptions, unlike Runnable, so parseMessage and process can be
     * wrapped directly.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if the call throws UafException with this status. A normal return fails, and any
     * other exception propagates and fails the test.
     */
    static void assertStatus(int status, Call call) throws Exception {
        try {
            call.run();
            fail("expected UafException " + status);
        } catch (UafException e) {
            assertEquals(status, e.getStatusCode());
        }
    }
}
