/*
 * Encodes and decodes a registration command: a TLV tagged 13315 whose value is a sequence of
 * inner TLVs. They hold the authenticator index, app id, final challenge, optional transaction
 * content, key-handle access token, optional UV token and any number of key handles. calcTLVSize
 * checks the required fields and sums the exact buffer size; encode then writes each unit in the
 * same order at a running offset. parse reads the outer header, checks its length and passes each
 * inner unit to setTLVUnit, which fills the matching field. encode and calcTLVSize must include
 * the same units in the same order, or the writes will not fit the buffer.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.asm.api.StatusCode;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.utility.ErrorMessages;

import java.util.ArrayList;

public class RegistrationCommand extends TlvCommand {
    /**
     * Written as a one-byte TLV value and must not be negative.
     */
    private byte authenticatorIndex;
    private byte[] appId;
    private byte[] finalChallenge;
    /**
     * Optional; when null, no unit is written for it.
     */
    private byte[] transactionContent;
    private byte[] keyHandleAccessToken;
    /**
     * Optional, like transactionContent.
     */
    private byte[] uvToken;

    /**
     * Null and empty both mean no key-handle units; setTLVUnit creates the list when it meets the
     * first key handle.
     */
    private ArrayList<byte[]> keyHandles;

    public RegistrationCommand() {
        setCommandTag((short) 13315);
    }

    @Override
    public byte[] encode() throws AuthException {
        try {
            // Throws before allocation if a required field is null. Example: a 10-byte appId,
            // 32-byte challenge and 32-byte token with no optional parts give 9 + 14 + 36 + 36 =
            // 95 bytes, and an outer length of 91.
            short size = calcTLVSize();
            byte[] data = new byte[size];

            AsmStrings.writeTag(getCommand(), data, 0);
            AsmStrings.writeLength((short) (size - 2 - 2), data, 2);

            // write response
            AsmStrings.writeTag((short) 10253, data, 4);
            AsmStrings.writeLength((short) 1, data, 6);

            // write authenticator index
            data[8] = authenticatorIndex;
            // The fixed part ends here: a 4-byte command header, a 4-byte response header and 1
            // index byte.
            int offset = 9;

            // write app id
            short appIdLength = (short) appId.length;
            AsmStrings.writeTag((short) 10244, data, offset);
            AsmStrings.writeLength(appIdLength, data, offset + 2);
            AsmStrings.writeBytes(appId, data, offset + 4);
            // Each unit takes 4 header bytes plus its value, so offset moves past both.
            offset += appIdLength + 4;

            // write final challenge
            short finalChallengeLength = (short) finalChallenge.length;
            AsmStrings.writeTag((short)11786, data, offset);
            AsmStrings.writeLength(finalChallengeLength, data, offset + 2);
            AsmStrings.writeBytes(finalChallenge, data, offset + 4);
            offset += finalChallengeLength + 4;

            // write transaction content
            if (transactionContent != null) {
                short transactionContentLength = (short) transactionContent.length;
                AsmStrings.writeTag((short) 11792, data, offset);
                AsmStrings.writeLength(transactionContentLength, data, offset + 2);
                AsmStrings.writeBytes(transactionContent, data, offset + 4);
                offset += transactionContentLength + 4;
            }

            // write key handle access token
            short keyHandleAccessTokenLength = (short) keyHandleAccessToken.length;
            AsmStrings.writeTag((short) 10245, data, offset);
            AsmStrings.writeLength(keyHandleAccessTokenLength, data, offset + 2);
            AsmStrings.writeBytes(keyHandleAccessToken, data, offset + 4);
            offset += keyHandleAccessTokenLength + 4;

            // write UV token
            if (uvToken != null) {
                short uvTokenLength = (short) uvToken.length;
                AsmStrings.writeTag((short) 10243, data, offset);
                AsmStrings.writeLength(uvTokenLength, data, offset + 2);
                AsmStrings.writeBytes(uvToken, data, offset + 4);
                offset += uvTokenLength + 4;
            }

            // write key handles
            for (byte[] keyHandle: keyHandles != null ? keyHandles : new ArrayList<byte[]>()) {
                short keyHandleLength = (short) (keyHandle.length);
                AsmStrings.writeTag((short) 10241, data, offset);
                AsmStrings.writeLength(keyHandleLength, data, offset + 2);
                AsmStrings.writeBytes(keyHandle, data, offset + 4);
                offset += keyHandleLength + 4;
            }

            return data;
        }
        catch (AuthException e) {
            throw(e);
        }
        catch (Exception e) {
            // Other exceptions are logged and give null instead of propagating.
            Logger.logException(e);
            return null;
        }
    }

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        // These are the required fields; transactionContent, uvToken and keyHandles may be null.
        if (authenticatorIndex < 0) {
            throw new AuthException(ErrorMessages.decode((Object) ""));
        }
        if (appId == null) {
            throw new AuthException(StatusCode.decode(""));
        }
        if (finalChallenge == null) {
            throw new AuthException(ErrorMessages.decode((Object) ""));
        }
        if (keyHandleAccessToken == null) {
            throw new AuthException(StatusCode.decode(""));
        }
        return true;
    }

    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            // This check also guards encode, which always calls this method first.
            checkFieldsValid();
            short size = 0;
            // command header + response TLV header + authenticator index
            size += 4 + 4 + 1;
            size += 4 + appId.length;
            size += 4 + finalChallenge.length;
            if (transactionContent != null) {
                size += 4 + transactionContent.length;
            }
            size += 4 + keyHandleAccessToken.length;
            if (uvToken != null) {
                size += 4 + uvToken.length;
            }
            // Must mirror the key-handle loop in encode, including treating a null list as empty.
            for (byte[] keyHandle: keyHandles != null ? keyHandles : new ArrayList<byte[]>()) {
                size += 4 + keyHandle.length;
            }
            return size;
        }
        catch (AuthException e) {
            throw(e);
        }
    }

    @Override
    protected void setTLVUnit(TlvUnit tlvUnit) throws AuthException {
        switch (tlvUnit.getTag()) {
            // Only the first byte of the value is kept.
            case 10253: setAuthenticatorIndex(tlvUnit.getValue()[0]); break;
            case 10244: setAppId(tlvUnit.getValue()); break;
            case 11786: setFinalChallenge(tlvUnit.getValue()); break;
            case 11792: setTransactionContent(tlvUnit.getValue()); break;
            case 10245: setKeyHandleAccessToken(tlvUnit.getValue()); break;
            case 10243: setUvToken(tlvUnit.getValue()); break;
            // This tag can repeat: every occurrence is appended. Repeated occurrences of any other
            // tag overwrite the field, so the last one wins.
            case 10241: 
                if (keyHandles == null) {
                    keyHandles = new ArrayList<>();
                }
                keyHandles.add(tlvUnit.getValue());
                break;
            default:
                // Unknown tags are logged and skipped, and parsing goes on.
                Logger.log(ErrorMessages.decode((Object) "") +tlvUnit.getTag());
        }
    }

    public static RegistrationCommand parse(byte[] data) throws AuthException {
        try {
            // Too short for an outer header, so null is returned instead of an exception.
            if (data.length < 4) {
                return null;
            }

            RegistrationCommand signCmd;
            short pos = 0;
            TlvUnit tlvUnit = AsmStrings.readTlv(data, (short) 0);
            // The outer tag must match the one the constructor sets.
            if (tlvUnit.getTag() != 13315) {
                throw new AuthException(StatusCode.decode(""));
            }
            signCmd = new RegistrationCommand();
            short tlvLen = tlvUnit.getLength();
            byte[] tlvValue = tlvUnit.getValue();
            // The length must be positive and equal to the value bytes read; being positive also
            // means the do-while reads at least one unit.
            if (tlvLen <= 0 || tlvLen != tlvValue.length) {
                throw new AuthException(ErrorMessages.decode((Object) ""));
            }
            do {
                tlvUnit = AsmStrings.readTlv(tlvValue, pos);
                signCmd.setTLVUnit(tlvUnit);
                pos += tlvUnit.getTotalLength();
            } while (pos < tlvLen);

            // parse does not call checkFieldsValid, so a message missing required units still
            // returns an object, and encode on it would then throw.
            return signCmd;
        }
        catch (AuthException e) {
            throw(e);
        }
    }

    public byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public void setAuthenticatorIndex(byte value) {
        this.authenticatorIndex = value;
    }

    public byte[] getAppId() {
        return appId;
    }

    public void setAppId(byte[] appId) {
        this.appId = appId;
    }

    public byte[] getFinalChallenge() {
        return finalChallenge;
    }

    public void setFinalChallenge(byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public byte[] getTransactionContent() {
        return transactionContent;
    }

    public void setTransactionContent(byte[] transactionContent) {
        this.transactionContent = transactionContent;
    }

    public byte[] getKeyHandleAccessToken() {
        return keyHandleAccessToken;
    }

    public void setKeyHandleAccessToken(byte[] keyHandleAccessToken) {
        this.keyHandleAccessToken = keyHandleAccessToken;
    }

    public byte[] getUvToken() {
        return uvToken;
    }

    public void setUvToken(byte[] uvToken) {
        this.uvToken = uvToken;
    }

    public ArrayList<byte[]> getKeyHandles() {
        return keyHandles;
    }

    public void setKeyHandles(ArrayList<byte[]> keyHandles) {
        this.keyHandles = keyHandles;
    }
}
