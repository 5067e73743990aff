/*
 * Packs three fixed-width fields, plus an optional fourth, into a bare 5- or 7-byte body without
 * TLV headers, so parse reads fixed offsets and setTLVUnit has nothing to do. Whether publicKeyAlg
 * is null alone picks the length, both when sizing and when writing, and parse sets it only for a
 * 7-byte input. The field check accepts any values.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;

/**
 * The value of TAG_ASSERTION_INFO (0x2E0E): authenticator version, authentication mode (1 user
 * verified, 2 transaction confirmed) and signature algorithm, 5 bytes in a signature; a
 * registration adds the public key algorithm (7 bytes). Body only: the caller writes the header.
 */
public class ExtensionTlv extends TlvCommand {
    private short algorithm;
    private byte flags;
    private short authenticatorType;
    private Short publicKeyAlg;

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        return true;
    }

    @Override
    protected short calcTLVSize() throws AuthException {
        // A set publicKeyAlg adds its 2 bytes after the 5 bytes of the other fields.
        return (short) (publicKeyAlg == null ? 5 : 7);
    }

    @Override
    public byte[] encode() throws AuthException {
        byte[] data = new byte[calcTLVSize()];
        // Layout: algorithm at 0-1, flags at 2, authenticatorType at 3-4, publicKeyAlg at 5-6,
        // each short written little-endian.
        AsmStrings.writeShort(algorithm, data, 0);
        data[2] = flags;
        AsmStrings.writeShort(authenticatorType, data, 3);
        if (publicKeyAlg != null) {
            AsmStrings.writeShort(publicKeyAlg, data, 5);
        }
        return data;
    }

    @Override
    protected void setTLVUnit(TlvUnit tlv) throws AuthException {
    }

    public static ExtensionTlv parse(byte[] data) throws AuthException {
        // Any other length, such as 6, is rejected before reading, so the fixed offsets below
        // never run past the array.
        if (data == null || (data.length != 5 && data.length != 7)) {
            throw new AuthException("Assertion info is not 5 or 7 bytes");
        }
        ExtensionTlv info = new ExtensionTlv();
        info.setAlgorithm(AsmStrings.readShort(data, 0));
        info.setFlags(data[2]);
        info.setAuthenticatorType(AsmStrings.readShort(data, 3));
        // A 7-byte body keeps publicKeyAlg; a 5-byte one leaves it null, so encoding the result
        // gives 5 bytes again.
        if (data.length == 7) {
            info.setPublicKeyAlg(AsmStrings.readShort(data, 5));
        }
        return info;
    }

    public static ExtensionTlv decode(byte[] data) throws AuthException {
        return parse(data);
    }

    public void setAlgorithm(short algorithm) {
        this.algorithm = algorithm;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public short getAuthenticatorType() {
        return authenticatorType;
    }

    public void setAuthenticatorType(short authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    public Short getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(Short publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }
}
