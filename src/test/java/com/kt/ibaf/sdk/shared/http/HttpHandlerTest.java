/*
 * Checks how HttpHandler's handler maps message codes to its callback on the main thread. Code
 * 2001 calls back with the success action, the message object as body and a string from the data
 * bundle as extra. Codes 2002 and 2003 call back with the failure action and a null extra, and
 * code 2004 reaches no callback. All four messages are posted first and then run together by
 * idling the main looper.
 */
package com.kt.ibaf.sdk.shared.http;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.xshield.dc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {

    @Test
    public void resultsReachTheCallbackOnTheMainThreadAsSuccessOrFailure() {
        List<String> results = new ArrayList<>();
        HttpHandler http = new HttpHandler((action, body, extraData) -> results.add(action + "|" + body + "|" + extraData));
        Message ok = http.handler.obtainMessage(2001, "{}");
        Bundle extra = new Bundle();
        // The extra string travels in the message's data bundle under a key from dc, not in the
        // message object.
        extra.putString(dc.ʎ̏͌ʓ(-448310566), "page");
        ok.setData(extra);
        ok.sendToTarget();
        http.handler.obtainMessage(2002, "timeout").sendToTarget();
        http.handler.obtainMessage(2003, "404").sendToTarget();
        http.handler.obtainMessage(2004, "ignored").sendToTarget();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        String failed = dc.ʒ͍̒͏(1981824264);
        assertEquals("[" + dc.ȒƏˎ͌(-871477315) + "|{}|page, " + failed + "|timeout|null, " + failed + "|404|null]",
                results.toString());
    }
}
