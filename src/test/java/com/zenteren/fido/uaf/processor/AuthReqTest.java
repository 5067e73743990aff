/*
 * Exercises the Auth and Dereg request processors, using JSON built with RegReqTest's helpers. An
 * Auth request is parsed first and then given the two authenticators and a 1.0 trusted-facet list.
 * process(FACET, null) then returns the authenticator combinations that meet the policy. A policy
 * that no authenticator meets ends in status 5, and a header with the wrong op ends in status 6. A
 * Dereg request is parsed, and process() returns its AAID and key ID pairs; a missing keyID or a
 * wrong op gives 6, and major version 2 gives 4.
 */
package com.zenteren.fido.uaf.processor;

import static com.zenteren.fido.uaf.processor.RegReqTest.APP_ID;
import static com.zenteren.fido.uaf.processor.RegReqTest.CHALLENGE;
import static com.zenteren.fido.uaf.processor.RegReqTest.FACET;
import static com.zenteren.fido.uaf.processor.RegReqTest.assertStatus;
import static com.zenteren.fido.uaf.processor.RegReqTest.header;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.zenteren.fido.uaf.protocol.DeregisterAuthenticator;

import org.junit.Test;

public class AuthReqTest {

    /**
     * The transaction member is left out entirely when transaction is null. Single quotes,
     * including those in the header, become double quotes at the end, so the fragments need no
     * escaping.
     */
    private static String authRequest(String policy, String transaction) {
        return ("[{" + header("Auth", APP_ID) + ",'challenge':'" + CHALLENGE + "'"
                + (transaction == null ? "" : ",'transaction':" + transaction) + ",'policy':" + policy + "}]").replace('\'', '"');
    }

    /**
     * Each authenticator gets one key ID before processing, so a keyIDs criterion can pick out one
     * of them: a2V5MQ on the PIN, a2V5Mg on the fingerprint.
     */
    private static AuthReq request(String policy, String transaction) throws Exception {
        AuthenticatorInfo[] infos = RegReqTest.authenticators();
        infos[0].setKeyID(new String[] { "a2V5MQ" });
        infos[1].setKeyID(new String[] { "a2V5Mg" });
        AuthReq req = new AuthReq();
        req.parseMessage(authRequest(policy, transaction));
        req.setAuthenticatorInfos(infos);
        req.setTrustedFacets(RegReqTest.trustedFacets("1", "0"));
        return req;
    }

    @Test
    public void authRequestMatchesByKeyIdAndTransactionDisplay() throws Exception {
        // Only the fingerprint holds the listed key ID, so there is one combination; with no
        // transaction member, getTransaction() stays null.
        AuthReq byKey = request("{'accepted':[[{'keyIDs':['a2V5Mg']}]]}", null);
        AuthenticatorInfo[][] matched = byKey.process(FACET, null);
        assertEquals(1, matched.length);
        assertEquals("Fingerprint", matched[0][0].getTitle());
        assertEquals("Auth", byKey.getOperation().toString());
        assertNull(byKey.getAuthReq().getTransaction());

        String transaction = "[{'contentType':'text/plain','content':'UGF5IDEw'}]";
        // Both authenticators use UAFV1TLV, yet with a text/plain transaction only the
        // fingerprint, which declares text/plain display, is returned.
        AuthReq withText = request("{'accepted':[[{'assertionSchemes':['UAFV1TLV']}]]}", transaction);
        matched = withText.process(FACET, null);
        assertEquals(1, matched.length);
        assertEquals("Fingerprint", matched[0][0].getTitle());
        assertEquals(1, withText.getAuthReq().getTransaction().size());

        // A key ID that neither authenticator holds, and a content type that neither displays,
        // both leave no match and give 5.
        assertStatus(5, () -> request("{'accepted':[[{'keyIDs':['b3RoZXI']}]]}", null).process(FACET, null));
        assertStatus(5, () -> request("{'accepted':[[{}]]}", transaction.replace("text/plain", "image/png")).process(FACET, null));
        // The op is checked at parse time, before any matching.
        assertStatus(6, () -> new AuthReq().parseMessage(authRequest("{}", null).replace("\"Auth\"", "\"Reg\"")));
    }

    @Test
    public void deregRequestListsItsKeys() throws Exception {
        String dereg = ("[{" + header("Dereg", APP_ID) + ",'authenticators':[{'aaid':'0012#0001','keyID':'a2V5MQ'}]}]")
                .replace('\'', '"');
        DeregReq req = new DeregReq();
        req.parseMessage(dereg);
        assertEquals(APP_ID, req.getAppID());
        DeregisterAuthenticator[] keys = req.process();
        assertEquals(1, keys.length);
        assertEquals("0012#0001", keys[0].getAAID());
        assertEquals("a2V5MQ", keys[0].getKeyID());

        assertStatus(6, () -> new DeregReq().parseMessage(dereg.replace(",\"keyID\":\"a2V5MQ\"", "")));
        assertStatus(6, () -> new DeregReq().parseMessage(dereg.replace("\"Dereg\"", "\"Auth\"")));
        assertStatus(4, () -> new DeregReq().parseMessage(dereg.replace("\"major\":1", "\"major\":2")));
    }
}
