/*
 * Sends raw authenticator commands through OperationRouter's dispatch and checks the result code,
 * plus the response bytes carried in the answer intent. dispatch() clears both fields before each
 * call and turns its one-element flag off once dispatch returns, so only an answer given during
 * the call is recorded and a late answer cannot overwrite the next test case. Each answer is
 * parsed with the response class that matches the command.
 */
package com.kt.ibaf.sdk.authnr.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.FlagCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.ResponseEncoder;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.SignResponse;
import com.xshield.dc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperationRouterTest {
    private int resultCode;
    private byte[] answer;

    /** Dispatches the command; only this dispatch's listener records the answer. */
    private void dispatch(byte[] command) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null command means no intent at all, which is the first error case below.
        Intent intent = command == null ? null : new Intent("kt.ibaf.sdk.intent.FIDO_AUTHENTICATOR_OPERATION").putExtra("command", command);
        resultCode = 0;
        answer = null;
        boolean[] current = { true };
        OperationRouter.getInstance().dispatch(activity, intent, (code, data) -> {
            if (current[0]) {
                resultCode = code;
                // The response bytes are a byte array inside a bundle extra of the answer intent,
                // the same layout AsmProcessorTest builds.
                answer = data == null ? null
                        : data.getBundleExtra(dc.ǌ̒ʑǎ(-963544244)).getByteArray(dc.ʒ͍̒͏(1981833000));
            }
        });
        current[0] = false;
    }

    @Test
    public void theRouterHandsEachCommandToItsOperationAndEveryCallerGetsAnAnswer() throws Exception {
        // open settings for an authenticator the database does not hold: a status-only answer
        FlagCommand openSettings = new FlagCommand();
        openSettings.setAuthenticatorIndex((byte) 1);
        dispatch(openSettings.encode());
        assertEquals(1, ResponseEncoder.parse(answer).getStatusCode());

        // a sign command without its fields: the sign error is answered like the others
        dispatch(new byte[] { 0x03, 0x34, 0x00, 0x00 });
        assertEquals(Activity.RESULT_OK, resultCode);
        assertEquals(1, SignResponse.parse(answer).getStatus());

        // no command, an unknown command, a broken command: error 1 to this caller, no answer
        for (byte[] command : new byte[][] { null, { 0x01, 0x00, 0x00, 0x00 }, { 0x02, 0x34, 0x10, 0x00 } }) {
            dispatch(command);
            assertEquals(1, resultCode);
            assertNull(answer);
        }
    }
}
