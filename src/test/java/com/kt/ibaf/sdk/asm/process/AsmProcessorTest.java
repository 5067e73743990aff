/*
 * Drives AsmProcessor with JSON requests and checks the status and response that reach its
 * callback. start() builds an activity and calls processor.start. It then idles the main looper in
 * 10 ms steps, up to 200 times or about two seconds, until the callback sets status, because
 * results arrive on the main thread. Subclasses override getAuthnrListener to feed in a prepared
 * authenticator answer, or finishWithResult to capture the status directly. authenticate() puts a
 * stored authenticator record into the handler by reflection, after the handler's own database
 * step.
 */
package com.kt.ibaf.sdk.asm.process;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.kt.ibaf.sdk.asm.db.AsmAuthenticatorRecord;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AuthListCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AuthRequestCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.DeviceInfoCommand;
import com.kt.ibaf.sdk.authnr.operation.AuthnrResultListener;
import com.xshield.dc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AsmProcessorTest {
    private String status;
    private String response;

    /**
     * All requests share the version 1.0 header; AUTHENTICATE is left unclosed so it can be
     * finished with TRANSACTION's args object or with a plain brace.
     */
    private static final String GET_INFO = "{\"requestType\":\"GetInfo\",\"asmVersion\":{\"major\":1,\"minor\":0}}";
    private static final String AUTHENTICATE = "{\"requestType\":\"Authenticate\",\"asmVersion\":{\"major\":1,\"minor\":0},"
            + "\"authenticatorIndex\":1";
    private static final String TRANSACTION = ",\"args\":{\"appID\":\"https://rp.example.com/facets\","
            + "\"finalChallenge\":\"eyJhcHBJRCI6IngifQ\",\"transaction\":[{\"contentType\":\"text/plain\",\"content\":\"cGF5\"}]}}";

    private void start(String request) throws InterruptedException {
        start(new AsmProcessor(), request);
    }

    private void start(AsmProcessor processor, String request) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // status is cleared so that the wait loop ends only on this run's callback; response is
        // not cleared.
        status = null;
        processor.start(activity, request, (error, result) -> {
            status = error;
            response = result;
        });
        // If 200 rounds pass and status is still null, the loop stops, and the assertions then
        // fail on the null status.
        for (int i = 0; i < 200 && status == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getInfoReadsTheAuthenticatorsKeyListUnderTheNameItIsWritten() throws Exception {
        AuthRequestCommand entry = new AuthRequestCommand();
        entry.setAuthenticatorIndex((byte) 1);
        entry.setAaid("0012#0001".getBytes());
        entry.setMetadata(new DeviceInfoCommand());
        entry.setAssertionScheme(new byte[0]);
        // One entry with index 1, an AAID, empty metadata, an empty assertion scheme and no
        // attestation types is enough to encode a key list.
        entry.setAttestationTypes(new ArrayList<>());
        AuthListCommand keyList = new AuthListCommand();
        keyList.setVersion((byte) 1);
        keyList.setEntries(new ArrayList<>(Arrays.asList(entry)));
        Bundle bundle = new Bundle();
        // The encoded list goes into a bundle, and the bundle into the answer intent, under the
        // keys the processor reads back.
        bundle.putByteArray(dc.ʒ͍̒͏(1981833000), keyList.encode());
        Intent answer = new Intent().putExtra(dc.ǌ̒ʑǎ(-963544244), bundle);
        // the authenticator answers a status-0 key list with one entry, as KeyListOperation writes it
        start(new AsmProcessor() {
            @Override
            public AuthnrResultListener getAuthnrListener() {
                // Every authenticator result is replaced by RESULT_OK with the prepared intent and
                // handed to the processor's own listener.
                return (resultCode, data) -> super.getAuthnrListener().onResult(Activity.RESULT_OK, answer);
            }
        }, GET_INFO);
        assertEquals("0", status);
        // The request ends with status 0, yet the authenticators array is empty, so the entry in
        // the key list is not reported as an authenticator.
        assertEquals("{\"statusCode\":0,\"responseData\":{\"authenticators\":[]}}", response);
    }

    @Test
    public void getInfoEndsWithStatusOneWhenTheAuthenticatorHoldsNoKey() throws Exception {
        // the authenticator's database SQL is hidden, so it holds no key: its key list answers status 1
        // and GetInfo ends with its own status 1, with no exception on the main looper
        start(GET_INFO);
        assertEquals("1", status);
        assertEquals("{\"statusCode\":1}", response);
    }

    @Test
    public void registerEndsAtTheAsmDatabaseWhoseSqlIsHidden() throws Exception {
        start("{\"requestType\":\"Register\",\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":1,"
                + "\"args\":{\"appID\":\"https://rp.example.com/facets\",\"username\":\"alice\","
                + "\"finalChallenge\":\"eyJhcHBJRCI6IngifQ\",\"attestationType\":15880}}");
        assertEquals("1", status);
        // Status 1 is answered with statusCode alone and no responseData.
        assertEquals("{\"statusCode\":1}", response);
    }

    @Test
    public void authenticateWithATransactionAnswersStatusOneWhenNoAuthenticatorIsStored() throws Exception {
        // the ASM database's SQL is hidden, so nothing is stored under the index
        start(AUTHENTICATE + TRANSACTION);
        assertEquals("1", status);
    }

    /** Authenticate with a stored authenticator whose every column holds the given value. */
    private void authenticate(String stored, String request) throws Exception {
        // The cursor answers column index 0 for every name, so each column the record reads gets
        // the same single value.
        MatrixCursor row = new MatrixCursor(new String[] { "value" }) {
            @Override
            public int getColumnIndex(String columnName) {
                return 0;
            }
        };
        row.addRow(new Object[] { stored });
        // AsmAuthenticatorRecord is built from a cursor already positioned on its row.
        row.moveToFirst();
        // The handler's private authenticator field is overwritten after message 1, replacing
        // whatever the database lookup found.
        Field authenticator = AuthenticateHandler.class.getDeclaredField("authenticator");
        authenticator.setAccessible(true);
        status = null;
        AsmProcessor processor = new AsmProcessor() {
            @Override
            protected void finishWithResult(String error, String result) {
                status = error;
            }
        };
        new AuthenticateHandler(Robolectric.buildActivity(Activity.class).setup().get(), processor, request) {
            @Override
            public void handleMessage(Message msg) {
                // super runs first, so the injected record replaces the one the handler loaded
                // itself and is used by the step that follows.
                super.handleMessage(msg);
                if (msg.what == 1) { // the authenticator was loaded from the database
                    try {
                        authenticator.set(this, new AsmAuthenticatorRecord(row));
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }.sendEmptyMessage(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void authenticateAnswersStatusOneWhereItCannotGoOnWithAStoredAuthenticator() throws Exception {
        authenticate("4", AUTHENTICATE + TRANSACTION); // key protection above 3
        assertEquals("1", status);
        authenticate("1", AUTHENTICATE + "}"); // active, request without args
        // Even with an active authenticator, a request without an args object cannot go on and
        // ends with status 1.
        assertEquals("1", status);
    }
}
