/*
 * Checks the tag-length-value encoding used between the ASM and the authenticator: byte order,
 * bounds checks in the reader, and round trips of the list, sign, response and key-handle
 * commands. Each command is built with setters, encoded, read back with the matching static decode
 * or parse, and compared field by field. Every failure is expected as AuthException, the type the
 * commands throw.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.RawKeyHandle;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class TlvCommandsTest {

    @Test
    public void tlvIsLittleEndianAndItsReaderStaysInsideTheBuffer() throws Exception {
        byte[] data = new byte[8];
        // Tag and length take two bytes each, low byte first, and writeInt writes its four bytes
        // low first: 0x2808 becomes 08 28, length 4 becomes 04 00, and 0x01020304 becomes 04 03 02
        // 01.
        AsmStrings.writeTag((short) 0x2808, data, 0);
        AsmStrings.writeLength((short) 4, data, 2);
        AsmStrings.writeInt(0x01020304, data, 4);
        assertArrayEquals(new byte[] { 0x08, 0x28, 0x04, 0x00, 0x04, 0x03, 0x02, 0x01 }, data);
        TlvUnit unit = AsmStrings.readTlv(data, 0);
        assertEquals(0x2808, unit.getTag());
        assertEquals(0x01020304, unit.getIntValue());
        // The total length counts the 4-byte header plus the 4-byte value, giving 8.
        assertEquals(8, unit.getTotalLength());

        // Three cases: no buffer, a header cut off after three bytes, and a header that claims 5
        // value bytes but carries only 1; each must raise AuthException, since any other exception
        // fails the test.
        for (byte[] broken : new byte[][] { null, { 0x08, 0x28, 0x05 }, { 0x08, 0x28, 0x05, 0x00, 0x01 } }) {
            try {
                AsmStrings.readTlv(broken, 0);
                fail("no element there");
            } catch (AuthException expected) {
                // reported as the commands' own exception
            }
        }
    }

    @Test
    public void authenticatorListCarriesEntriesOrOnlyAFailureStatus() throws Exception {
        AuthListCommand failure = new AuthListCommand();
        failure.setStatus((short) 1);
        byte[] encoded = failure.encode();
        // A list with a failure status encodes only that status: the outer element's value is 6
        // bytes long, and decode returns status 1.
        assertEquals(6, AsmStrings.readTlv(encoded, 0).getLength());
        assertEquals(1, AuthListCommand.decode(encoded).getStatus());

        AuthRequestCommand entry = new AuthRequestCommand();
        entry.setAuthenticatorIndex((byte) 1);
        entry.setAaid("0012#0001".getBytes());
        entry.setMetadata(new DeviceInfoCommand());
        entry.setTcDisplayContentType("text/plain".getBytes());
        entry.setAssertionScheme("UAFV1TLV".getBytes());
        entry.setAttestationTypes(new ArrayList<>(Arrays.asList((short) 0x3E08)));
        // The optional display content type and extension id, plus one attestation type, are set
        // so that the round trip covers them.
        entry.setSupportedExtensionId("ext".getBytes());
        AuthListCommand list = new AuthListCommand();
        list.setVersion((byte) 1);
        list.setEntries(new ArrayList<>(Arrays.asList(entry)));
        // Byte fields of the decoded entry are compared as strings, and the attestation type as a
        // boxed Short.
        AuthRequestCommand decoded = AuthListCommand.decode(list.encode()).getEntries().get(0);
        assertEquals("0012#0001", new String(decoded.getAaid()));
        assertEquals("text/plain", new String(decoded.getTcDisplayContentType()));
        assertEquals("ext", new String(decoded.getSupportedExtensionId()));
        assertEquals((Short) (short) 0x3E08, decoded.getAttestationTypes().get(0));

        list.setEntries(new ArrayList<>());
        // With no failure status and no entries, encode throws instead of writing an empty list.
        assertThrows(AuthException.class, list::encode);
    }

    @Test
    public void signCommandWithoutKeyHandlesEncodes() throws Exception {
        RegistrationCommand sign = new RegistrationCommand();
        sign.setAuthenticatorIndex((byte) 1);
        sign.setAppId("app".getBytes());
        sign.setFinalChallenge(new byte[32]);
        sign.setKeyHandleAccessToken(new byte[32]);
        // Only index, app id, a 32-byte challenge and a 32-byte access token are set; parse leaves
        // the key handles null rather than an empty list.
        RegistrationCommand decoded = RegistrationCommand.parse(sign.encode());
        assertArrayEquals("app".getBytes(), decoded.getAppId());
        assertNull(decoded.getKeyHandles());
    }

    @Test
    public void signResponseCarriesTheUsersToChooseFromOrTheAssertion() throws Exception {
        SignResponse choice = new SignResponse();
        choice.setKeyHandles(new ArrayList<>(Arrays.asList(new KeyHandleEntry("alice".getBytes(), new byte[] { 1, 2 }),
                new KeyHandleEntry("bob".getBytes(), new byte[] { 3 }))));
        // A response that lists user names with their key handles keeps status 0, and its entries
        // keep their order.
        SignResponse decoded = SignResponse.parse(choice.encode());
        assertEquals(0, decoded.getStatus());
        assertEquals("bob", new String(decoded.getKeyHandleEntries().get(1).getUserName()));
        assertArrayEquals(new byte[] { 1, 2 }, decoded.getKeyHandleEntries().get(0).getKeyHandle());

        // Builds a full assertion: signed data holding the AAID, assertion info, nonce, challenge,
        // key id and counter, followed by a signature.
        ExtensionTlv info = new ExtensionTlv();
        info.setAlgorithm((short) 1);
        info.setFlags((byte) 2);
        info.setAuthenticatorType((short) 1);
        SignRequestCommand signedData = new SignRequestCommand();
        signedData.setAaid("0012#0001".getBytes());
        signedData.setAssertionInfo(info);
        signedData.setAuthenticatorNonce(new byte[10]);
        signedData.setFinalChallenge(new byte[32]);
        signedData.setKeyId(new byte[] { 9 });
        signedData.setCounter(7);
        ExtendedAuthCommand assertion = new ExtendedAuthCommand();
        assertion.setSignedData(signedData);
        assertion.setSignature(new byte[] { 4, 5 });
        SignResponse signed = new SignResponse();
        signed.setExtendedAuth(assertion);
        ExtendedAuthCommand back = SignResponse.parse(signed.encode()).getAssertion();
        // Encoding the parsed assertion again gives identical bytes, so no field is lost or moved.
        assertArrayEquals(assertion.encode(), back.encode());
        assertEquals(2, back.getSignedData().getAssertionInfo().getFlags());
        assertEquals(7, back.getSignedData().getCounter());

        SignResponse failure = new SignResponse();
        failure.setStatus((short) 2);
        assertEquals(2, SignResponse.parse(failure.encode()).getStatus());
        // A failure status encodes without an assertion, and that parses back as null.
        assertNull(SignResponse.parse(failure.encode()).getAssertion());
    }

    @Test
    public void keyHandleOpensOnlyWithItsWrapKey() throws Exception {
        byte[] wrapKey = new byte[32];
        Arrays.fill(wrapKey, (byte) 7);
        // wrap seals the access token, user name, key id and private key under the 32-byte wrap
        // key; restoreRawKeyHandle with the same key gives back every field.
        byte[] handle = new RawKeyHandle(new byte[] { 1 }, "alice".getBytes(), new byte[] { 2, 3 }, new byte[] { 4 }).wrap(wrapKey);
        RawKeyHandle raw = RawKeyHandle.restoreRawKeyHandle(wrapKey, handle);
        assertArrayEquals(new byte[] { 1 }, raw.getKHAccessToken());
        assertEquals("alice", new String(raw.getUserName()));
        assertArrayEquals(new byte[] { 2, 3 }, raw.getKeyId());
        assertArrayEquals(new byte[] { 4 }, raw.getUPrivKey());
        try {
            // A different 32-byte key makes restoreRawKeyHandle throw AuthException rather than
            // return garbled fields.
            RawKeyHandle.restoreRawKeyHandle(new byte[32], handle);
            fail("another key cannot unwrap it");
        } catch (AuthException expected) {
            // SignOperation then answers an error
        }
    }
}
