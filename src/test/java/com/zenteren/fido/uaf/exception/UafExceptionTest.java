/*
 * Checks how UafException turns a code and an optional detail into a status and a message.
 * PROTOCOL_ERROR reports status 6, and a code given as a plain number reads the same text as its
 * ErrorCode. A number without an entry, such as 1500, still appears in the message.
 */
package com.zenteren.fido.uaf.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xshield.dc;

import org.junit.Test;

public class UafExceptionTest {

    @Test
    public void messageComesFromTheTableOfItsCodeSign() {
        UafException protocol = new UafException(ErrorCode.PROTOCOL_ERROR, "bad header");
        short status = protocol.getStatusCode();
        assertEquals(6, status);
        assertEquals("Protocol error" + dc.ȒƏˎ͌(-871493739) + "bad header", protocol.getMessage());
        // With an empty detail nothing is appended, so the message is the bare table text.
        assertEquals("No suitable authenticator", new UafException(5, "").getMessage());
        assertTrue(new UafException(1500).getMessage().contains("1500"));
        assertEquals("Verification Failed", new UafException(ErrorCode.VERIFICATION_FAILED).getMessage());
    }
}
