/*
 * Serializes and parses a flat run of six TLV fields with no enclosing command header: the aaid,
 * an ExtensionTlv of assertion info, the final challenge, a key id, a CounterCommand and a public
 * key. encode asks calcTLVSize for the exact byte count. That call runs checkFieldsValid first, so
 * a null field fails with AuthException before anything is allocated. Each field is then written
 * as a 2-byte tag, a 2-byte length and the value. decode walks the input one TLV at a time and
 * hands each unit to setTLVUnit, which routes by tag, so input field order does not matter and
 * nested fields are decoded by their own classes.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.db.AsmAuthenticatorRecord;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.http.HttpHandler;

public class AuthDataCommand extends TlvCommand {
	
    /**
     * All six fields start null, and each must be set by a setter or by decode before encode or
     * calcTLVSize, which reject any null one.
     */
    private byte[] aaid;
    private ExtensionTlv assertionInfo;
    private byte[] finalChallenge;
    private byte[] keyId;
    private CounterCommand counters;
    private byte[] publicKey;

    @Override
    public byte[] encode() throws AuthException {
        byte value[] = null;
        try {
            // Example: aaid 9 bytes, assertion info 5, challenge 32, key id 32, counters 8 and
            // public key 65 give 13 + 9 + 36 + 36 + 12 + 69 = 175 bytes.
            short len = calcTLVSize();
            value = new byte[len];
            short l = (short)aaid.length;
            AsmStrings.writeTag((short)11787, value, 0);
            AsmStrings.writeLength(l, value, 2);
            AsmStrings.writeBytes(aaid, value, 4);
            // Every field takes 4 header bytes plus its value, so pos moves past the value length
            // plus 4 after each write.
            int pos = l + 4;
            // For nested fields the written length is the nested object's calcTLVSize, which must
            // match the length of the array its encode returns, or every later offset shifts.
            l = assertionInfo.calcTLVSize();
            AsmStrings.writeTag((short)11790, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(assertionInfo.encode(), value, pos + 4);
            pos += (l + 4);

            l = (short)finalChallenge.length;
            AsmStrings.writeTag((short)11786, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(finalChallenge, value, pos + 4);
            pos += (l + 4);
            l = (short)keyId.length;
            AsmStrings.writeTag((short)11785, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(keyId, value, pos + 4);
            pos += (l + 4);
            l = counters.calcTLVSize();
            AsmStrings.writeTag((short)11789, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(counters.encode(), value, pos + 4);
            pos += (l + 4);

            l = (short)publicKey.length;
            AsmStrings.writeTag((short)11788, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(publicKey, value, pos + 4);
        }
        catch (AuthException e) {
            throw e;
        }
        catch (Exception e) {
            Logger.logError(e);
            return null;
        }
        
        return value;
    }

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        // Checks run in field order, so when several fields are missing only the first one raises.
        if (aaid == null) {
            throw new AuthException(AsmAuthenticatorRecord.decode((Object) ""));
        }
        if (assertionInfo == null) {
            throw new AuthException(HttpHandler.xorDecode(""));
        }
        if (finalChallenge == null) {
            throw new AuthException(AsmAuthenticatorRecord.decode((Object) ""));
        }
        if (keyId == null) {
            throw new AuthException(HttpHandler.xorDecode(""));
        }
        if (counters == null) {
            throw new AuthException(AsmAuthenticatorRecord.decode((Object) ""));
        }
        if (publicKey == null) {
            throw new AuthException(HttpHandler.xorDecode(""));
        }
        return true;
    }

    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            checkFieldsValid();
            // Sums each value length plus 4 header bytes per field; the total is kept in a short,
            // like the 2-byte length fields it feeds.
            short size = (short)0;
            size += (aaid.length + 4);
            size += (assertionInfo.calcTLVSize() + 4);
            size += (finalChallenge.length + 4);
            size += (keyId.length + 4);
            size += (counters.calcTLVSize() + 4);
            size += (publicKey.length + 4);
            
            return size;
        }
        catch (AuthException e) {
            throw e;
        }
    }

    public static AuthDataCommand decode(byte value[]) throws AuthException {
        AuthDataCommand cmd = null;

        try {
            // Input shorter than one 4-byte TLV header yields null instead of an exception.
            if (value.length >= 4) {
                cmd = new AuthDataCommand();
                short l = (short) value.length;
                short pos = (short) 0;
                // l differs from value.length only when the array is longer than a short can hold,
                // so such input is rejected.
                if (l <= 0 || l != value.length) {
                    throw new AuthException(AsmAuthenticatorRecord.decode((Object) ""));
                }
                // No validation follows the loop: fields whose tags never appear stay null until
                // encode or calcTLVSize checks them.
                while (pos < l) {
                    TlvUnit unit = AsmStrings.readTlv(value, pos);
                    cmd.setTLVUnit(unit);
                    // pos advances by the unit's whole size as reported by getSize, which lands it
                    // on the next TLV.
                    pos += unit.getSize();
                }
            }
        }
        catch (AuthException e) {
            throw e;
        }
        return cmd;
    }

    @Override
    protected void setTLVUnit(TlvUnit unit) throws AuthException {
        switch (unit.getTag()) {
        case 11787:
            setAaid(unit.getValue());
            break;
        case 11786:
            setFinalChallenge(unit.getValue());
            break;
        case 11785:
            setKeyId(unit.getValue());
            break;
        case 11790:
            // Nested values are decoded by their own classes rather than stored as raw bytes.
            setAssertionInfo(ExtensionTlv.decode(unit.getValue()));
            break;
        case 11788:
            setPublicKey(unit.getValue());
            break;
        case 11789:
            setCounters(CounterCommand.decode(unit.getValue()));
            break;
        default:
            // Unknown tags are logged with their number and skipped, so extra fields do not abort
            // decoding.
            Logger.logWarning(HttpHandler.xorDecode("") + unit.getTag());
            break;
        }
    }

    public byte[] getAaid() {
        return aaid;
    }

    public void setAaid(byte[] aaid) {
        this.aaid = aaid;
    }

    public ExtensionTlv getAssertionInfo() {
        return assertionInfo;
    }

    public void setAssertionInfo(ExtensionTlv assertionInfo) {
        this.assertionInfo = assertionInfo;
    }

    public byte[] getFinalChallenge() {
        return finalChallenge;
    }

    public void setFinalChallenge(byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public CounterCommand getCounters() {
        return counters;
    }

    public void setCounters(CounterCommand counters) {
        this.counters = counters;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }
}
