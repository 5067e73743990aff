/*
 * Holds one signature and turns it to and from a single 0x2E06 element: encode writes tag, length
 * and bytes, and parse walks any run of elements, keeping the last 0x2E06 and skipping all other
 * tags. Both paths pass through checkFieldsValid (encode by way of calcTLVSize), so an instance
 * without a signature neither leaves parse nor gets encoded.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;

/**
 * The value of TAG_ATTESTATION_BASIC_SURROGATE (0x3E08): the signature (0x2E06) of the KRD made
 * with the new key itself. Body only.
 */
public class AttestationBasicSurrogate extends TlvCommand {
    private byte[] signature;

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        if (signature == null) {
            throw new AuthException("Surrogate attestation without signature");
        }
        return true;
    }

    @Override
    protected short calcTLVSize() throws AuthException {
        checkFieldsValid();
        // The 4 header bytes of the 0x2E06 element plus the signature bytes: a 64-byte signature
        // gives 68.
        return (short) (4 + signature.length);
    }

    @Override
    public byte[] encode() throws AuthException {
        byte[] data = new byte[calcTLVSize()];
        AsmStrings.writeTag((short) 0x2E06, data, 0);
        AsmStrings.writeLength((short) signature.length, data, 2);
        AsmStrings.writeBytes(signature, data, 4);
        return data;
    }

    @Override
    protected void setTLVUnit(TlvUnit tlv) throws AuthException {
        if (tlv.getTag() == 0x2E06) {
            signature = tlv.getValue();
        }
    }

    public static AttestationBasicSurrogate parse(byte[] data) throws AuthException {
        AttestationBasicSurrogate attestation = new AttestationBasicSurrogate();
        int pos = 0;
        // Each step jumps over a whole element, header plus value; empty data skips the loop and
        // then fails the check below.
        while (pos < data.length) {
            TlvUnit tlv = AsmStrings.readTlv(data, pos);
            attestation.setTLVUnit(tlv);
            pos += tlv.getTotalLength();
        }
        attestation.checkFieldsValid();
        return attestation;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }
}
