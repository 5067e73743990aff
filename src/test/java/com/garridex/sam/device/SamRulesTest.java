/*
 * Checks the fixed-width message rules and the static pending and sent queues without an Android
 * runtime. Each test builds 146-character messages with message(). The @Before step clears
 * ServiceConfig.tokenSet and pendingSet because TokenCache and AuthKeyRequest read and write those
 * shared static fields, and state must not leak between tests. The queue tests depend on call
 * order: a message is queued with addPending, and constructing an AuthKeyRequest takes it off the
 * queue and into the sent set.
 */
package com.garridex.sam.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xshield.dc;

import org.junit.Before;
import org.junit.Test;

/** Message layout and the queue rules of TokenCache; no Android class is needed. */
public class SamRulesTest {

    /** A 146-character message in the library's layout with the service code at 62-64. */
    static String message(String serviceCode, String tail) {
        // Worked layout: padRight("146", 62) fills substring 0 to 62, the two-character service
        // code fills 62 to 64, and the tail padded to 82 brings the total to 62 + 2 + 82 = 146; a
        // tail over 82 characters makes padRight throw.
        return DeviceInfo.padRight("146", 62) + serviceCode + DeviceInfo.padRight(tail, 82);
    }

    @Before
    public void emptyQueues() {
        // The sets are set to null rather than emptied, and the tests below still queue into them,
        // so TokenCache must create them on first use.
        ServiceConfig.tokenSet = null;
        ServiceConfig.pendingSet = null;
    }

    @Test
    public void fieldsArePaddedToTheirWidthAndTheHiddenFirstFieldEndsTheMessage() {
        // padRight fills with spaces on the right up to the exact width and treats null as empty
        // text; it throws rather than cut longer text, so 11 characters into width 10 fails.
        assertEquals("AB   ", DeviceInfo.padRight("AB", 5));
        assertEquals("  ", DeviceInfo.padRight(null, 2));
        assertThrows(IllegalArgumentException.class, () -> DeviceInfo.padRight("ABCDEFGHIJK", 10));
        // zeroPad follows the same rule: 1000 needs four digits, one more than width 3, so it
        // throws.
        assertThrows(IllegalArgumentException.class, () -> DeviceInfo.zeroPad(1000, 3));
        // The first field is a hidden two-character text; with the dc stand-in it is longer than
        // its width, so every message stops here on this host.
        RequestInfo request = new RequestInfo();
        request.setServiceCode("10");
        assertThrows(IllegalArgumentException.class, request::buildMessage);
        // buildAndSend builds the same message, so it throws the same exception.
        assertThrows(IllegalArgumentException.class, () -> PrefsStore.buildAndSend(21, "001", "", "", 3));
        // extractServiceCode returns the two characters at 62; a string too short to hold them
        // gives null, not an exception.
        assertEquals("10", DeviceInfo.extractServiceCode(message("10", "")));
        assertEquals(null, DeviceInfo.extractServiceCode("short"));
    }

    @Test
    public void aMillisecondBelowTenKeepsItsTwoLeadingZeros() throws Exception {
        String zero = dc.ʒ͍̒͏(1981855560);
        // Polls the clock for up to five seconds, sleeping a millisecond between reads, and
        // returns at the first time string that matches; fail is reached only if none appears.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            String time = DeviceInfo.getCurrentTime();
            if (time.matches(".*" + zero + "\\d")) {
                assertTrue(time, time.matches(".*" + zero + zero + "\\d"));
                return;
            }
            Thread.sleep(1);
        }
        fail("no millisecond below 10 was seen");
    }

    @Test
    public void pendingMessagesAreQueuedOnceAndTheStartCodeGoesFirst() {
        String normal = message("10", "a");
        String first = message("00", "b");
        // addPending returns false when the message is new and true when it is already queued, so
        // the second call reports a duplicate and does not queue it twice.
        assertFalse(TokenCache.addPending(normal));
        assertTrue(TokenCache.addPending(normal));
        assertFalse(TokenCache.addPending(first));
        // The code-00 message was queued after the code-10 one, yet getNextPending returns it
        // first, so the start code goes ahead of the others.
        assertEquals(first, TokenCache.getNextPending());

        // A request taken from the queue moves its message to the sent set.
        new AuthKeyRequest(null, 1);
        assertFalse(ServiceConfig.pendingSet.contains(first));
        assertTrue(TokenCache.containsToken(first));
        // addToken returns true because the message is already in the sent set, the same duplicate
        // rule addPending follows.
        assertTrue(TokenCache.addToken(first));
        assertEquals(normal, TokenCache.getNextPending());

        TokenCache.removePending(normal);
        // Once the last queued message is removed, getNextPending returns null rather than
        // throwing.
        assertEquals(null, TokenCache.getNextPending());
    }

    @Test
    public void aMessageAlreadySentStaysQueuedAndIsNotSentAgain() {
        String first = message("00", "b");
        TokenCache.addPending(first);
        new AuthKeyRequest(null, 1);
        // The sent message can be queued again as new (false), since the sent set does not block
        // re-queuing.
        assertFalse(TokenCache.addPending(first));
        new AuthKeyRequest(null, 1);
        // The second request leaves it queued, so being in the sent set is what keeps it from
        // going out a second time.
        assertTrue(ServiceConfig.pendingSet.contains(first));
    }
}
