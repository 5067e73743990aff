/*
 * Serializes and parses a flat sequence of TLVs with no enclosing command header: AAID, assertion
 * info held as an ExtensionTlv, authenticator nonce, final challenge, transaction content hash,
 * key id, a 4-byte counter and an optional signature. calcTLVSize checks the required fields and
 * sums the size; encode writes the units in that order at a running offset. parse reads units from
 * the start of the buffer until it reaches the end, passing each one to setTLVUnit. The assertion
 * info unit is nested: its length comes from the ExtensionTlv's own calcTLVSize and its bytes come
 * from its encode.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.asm.api.StatusCode;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.authnr.db.UvTokenRecord;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

public class SignRequestCommand extends TlvCommand {
    private byte[] aaid;
    private ExtensionTlv assertionInfo;
    private byte[] authenticatorNonce;
    private byte[] finalChallenge;
    private byte[] transactionContentHash;
    private byte[] keyId;
    /**
     * Must be non-negative; always encoded as a 4-byte value.
     */
    private int counter;
    /**
     * Optional; when null, no signature unit is written.
     */
    private byte[] signature;

    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            checkFieldsValid();
            short size = 0;
            size += 4 + aaid.length;
            // This is only the nested value size; the 4 adds this unit's own header.
            size += 4 + assertionInfo.calcTLVSize();
            size += 4 + authenticatorNonce.length;
            size += 4 + finalChallenge.length;
            if (transactionContentHash != null) {
                size += 4 + transactionContentHash.length;
            } else {
                // The hash unit is always present: a null hash still costs a 4-byte header with
                // zero length.
                size += 4;
            }
            size += 4 + keyId.length;

            // Counter unit: 4 header bytes plus 4 value bytes.
            size += 4 + 4;
                    
            if (signature != null) {
                size += 4 + signature.length;
            }
            // Example: 9-byte aaid, 5-byte assertion info, 8-byte nonce, 32-byte challenge, null
            // hash, 32-byte key id and no signature give 13 + 9 + 12 + 36 + 4 + 36 + 8 = 118.
            return size;
        }
        catch (AuthException e) {
            throw(e);
        }
    }

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        // Required fields and the counter range are checked here; transactionContentHash and
        // signature may be null.
        if (aaid == null) {
            throw new AuthException(StatusCode.decode(dc._̌ȏ͎ɑ(1312564425)));
        }
        if (assertionInfo == null) {
            throw new AuthException(UvTokenRecord.decode(""));
        }
        if (authenticatorNonce == null) {
            throw new AuthException(StatusCode.decode(""));
        }
        if (finalChallenge == null) {
            throw new AuthException(UvTokenRecord.decode(""));
        }
        if (keyId == null) {
            throw new AuthException(StatusCode.decode(""));
        }
        if (counter < 0) {
            throw new AuthException(UvTokenRecord.decode(""));
        }

        return true;
    }

    @Override
    public byte[] encode() throws AuthException {
        try {
            // Validation runs inside, so a missing required field throws before allocation.
            short size = calcTLVSize();
            byte[] data = new byte[size];
            int offset = 0;

            short aaidLength = (short) (aaid.length);
            AsmStrings.writeTag((short) 11787, data, offset);
            AsmStrings.writeLength(aaidLength, data, offset + 2);
            AsmStrings.writeBytes(aaid, data, offset + 4);
            offset += aaidLength + 4;

            short assertionInfoLength = assertionInfo.calcTLVSize();
            AsmStrings.writeTag((short) 11790, data, offset);
            AsmStrings.writeLength(assertionInfoLength, data, offset + 2);
            // The unit fits only if assertionInfo.encode returns exactly the number of bytes
            // written as its length.
            AsmStrings.writeBytes(assertionInfo.encode(), data, offset + 4);
            offset += assertionInfoLength + 4;
            
            short nonceLength = (short) authenticatorNonce.length;
            AsmStrings.writeTag((short) 11791, data, offset);
            AsmStrings.writeLength(nonceLength, data, offset + 2);
            AsmStrings.writeBytes(authenticatorNonce, data, offset + 4);
            offset += nonceLength + 4;

            short finalChallengeLength = (short) finalChallenge.length;
            AsmStrings.writeTag((short) 11786, data, offset);
            AsmStrings.writeLength(finalChallengeLength, data, offset + 2);
            AsmStrings.writeBytes(finalChallenge, data, offset + 4);
            offset += finalChallengeLength + 4;

            // Stays 0 when the hash is null, so offset moves past just the header.
            short contentHashLength = 0;
            AsmStrings.writeTag((short) 11792, data, offset);
            if (transactionContentHash != null) {
                contentHashLength = (short) transactionContentHash.length;
                AsmStrings.writeLength(contentHashLength, data, offset + 2);
                AsmStrings.writeBytes(transactionContentHash, data, offset + 4);
            } else {
                // 0 length means empty
                AsmStrings.writeLength((short) 0, data, offset + 2);
            }
            offset += contentHashLength + 4;

            short keyIdLength = (short) keyId.length;
            AsmStrings.writeTag((short) 11785, data, offset);
            AsmStrings.writeLength(keyIdLength, data, offset + 2);
            AsmStrings.writeBytes(keyId, data, offset + 4);
            offset += keyIdLength + 4;

            // The counter is written as a 4-byte int
            AsmStrings.writeTag((short) 11789, data, offset);
            AsmStrings.writeLength((short) 4, data, offset + 2);
            AsmStrings.writeInt(counter, data, offset + 4);
            // A 4-byte header plus the 4-byte int.
            offset += 8;
            
            if (signature != null) {
                short signatureLength = (short) signature.length;
                AsmStrings.writeTag((short) 11782, data, offset);
                AsmStrings.writeLength(signatureLength, data, offset + 2);
                AsmStrings.writeBytes(signature, data, offset + 4);
            }
            
            // The signature is last, so offset needs no further advance.
            return data;
        } catch (AuthException e) {
            throw(e);
        }
        catch (Exception e) {
            // Other exceptions are logged and give null.
            Logger.logException(e);
            return null;
        }
    }

    public static SignRequestCommand parse(byte[] data) throws AuthException {
        try {
            if (data.length < 4) {
                return null;
            }

            // There is no outer header, so units start at byte 0.
            SignRequestCommand signRequest = new SignRequestCommand();
            short pos = 0;
            TlvUnit tlvUnit;
            short dataLen = (short) data.length;
            // The narrowing cast changes any length above 32767, so this rejects input too long
            // for the short position counter.
            if (dataLen <= 0 || dataLen != data.length) {
                throw new AuthException(UvTokenRecord.decode(""));
            }

            do {
                // Each pass reads one unit at pos and moves past its header and value until
                // dataLen is reached.
                tlvUnit = AsmStrings.readTlv(data, pos);
                signRequest.setTLVUnit(tlvUnit);
                pos += tlvUnit.getTotalLength();
            } while (pos < dataLen);

            // Nothing is validated here; missing required units show up only when calcTLVSize or
            // encode runs.
            return signRequest;
        }
        catch (AuthException e) {
            throw(e);
        }
    }

    @Override
    protected void setTLVUnit(TlvUnit tlvUnit) throws AuthException {
        switch (tlvUnit.getTag()) {
            case 11787: setAaid(tlvUnit.getValue()); break;
            case 11786: setFinalChallenge(tlvUnit.getValue()); break;
            // The value is parsed again as a nested structure, the reverse of the encode step.
            case 11790: setAssertionInfo(ExtensionTlv.parse(tlvUnit.getValue())); break;
            case 11791: setAuthenticatorNonce(tlvUnit.getValue()); break;
            case 11792: setTransactionContentHash(tlvUnit.getValue()); break;
            case 11785: setKeyId(tlvUnit.getValue()); break;
            // Read as an int, matching the 4-byte value that encode writes.
            case 11789: setCounter(tlvUnit.getIntValue()); break;
            case 11782: setSignature(tlvUnit.getValue()); break;
            default:
                // Unknown tags are logged and skipped; repeated known tags overwrite the field, so
                // the last one wins.
                Logger.log(StatusCode.decode("") +tlvUnit.getTag());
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

    public byte[] getAuthenticatorNonce() {
        return authenticatorNonce;
    }

    public void setAuthenticatorNonce(byte[] authenticatorNonce) {
        this.authenticatorNonce = authenticatorNonce;
    }

    public byte[] getFinalChallenge() {
        return finalChallenge;
    }

    public void setFinalChallenge(byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public byte[] getTransactionContentHash() {
        return transactionContentHash;
    }

    public void setTransactionContentHash(byte[] transactionContentHash) {
        this.transactionContentHash = transactionContentHash;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
    
    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }
}
