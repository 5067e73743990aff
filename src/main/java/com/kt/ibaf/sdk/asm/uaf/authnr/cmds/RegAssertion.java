/*
 * Builds and parses a registration assertion as a tag-length-value block with outer tag 15873. Its
 * value holds a KRD entry (tag 15875) followed by one attestation entry, either full (15879) or
 * surrogate (15880). calcTLVSize runs checkFieldsValid and then adds up the byte counts. encode
 * allocates an array of that size and writes each two-byte tag, two-byte length and nested
 * encoding in turn. decode walks the inner units through setTLVUnit to fill the fields.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.asm.api.StatusCode;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;

public class RegAssertion extends TlvCommand {

    /**
     * Required by checkFieldsValid, so encode and calcTLVSize throw while this is null.
     */
    private AuthDataCommand tagKRD;
    /**
     * When both attestation fields are set, only this one is counted and written; the surrogate is
     * used only when this is null.
     */
    private ChunkedCommand tagAttestationBasicFull;
    private AttestationBasicSurrogate tagAttestationBasicSurrogate;

    public RegAssertion() {
        setCommandTag((short) 15873);
    }

    /**
     * Encode
     */
    @Override
    public byte[] encode() throws AuthException {
        try {
            // The total includes the four-byte outer header, and this call also validates, so a
            // missing KRD or attestation throws before the array is allocated.
            short length = calcTLVSize();
            byte[] data = new byte[length];

            AsmStrings.write(getCommand(), data, 0);
            // The outer length leaves out its own tag and length, so a total of 182 is written as
            // 178.
            AsmStrings.writeLength((short) (length - 2 - 2), data, 2);

            short length_1, length_2;

            // The nested calcTLVSize gives the byte count of that type's whole encode output,
            // which becomes this entry's value, so the attestation header starts at 8 + length_1.
            length_1 = tagKRD.calcTLVSize();
            AsmStrings.write((short) 15875, data, 4);
            AsmStrings.writeLength(length_1, data, 6);
            AsmStrings.write(tagKRD.encode(), data, 8);
            int idx = 8 + length_1;

            // Example: a 100-byte KRD and a 70-byte surrogate give idx 108, the surrogate header
            // at bytes 108 to 111 and its bytes from 112, filling the 182 bytes reserved.
            if (tagAttestationBasicFull != null) {
                length_2 = tagAttestationBasicFull.calcTLVSize();
                AsmStrings.write((short) 15879, data, idx);
                AsmStrings.writeLength(length_2, data, idx + 2);
                AsmStrings.write(tagAttestationBasicFull.encode(), data, idx + 4);
            } else if (tagAttestationBasicSurrogate != null) {
                length_2 = tagAttestationBasicSurrogate.calcTLVSize();
                AsmStrings.write((short) 15880, data, idx);
                AsmStrings.writeLength(length_2, data, idx + 2);
                AsmStrings.write(tagAttestationBasicSurrogate.encode(), data, idx + 4);
            } else {
                throw new AuthException(TlvCommand.getMessage(""));
            }

            return data;

        } catch (Exception ex) {
            Logger.error(ex.toString());
            throw ex;
        }
    }

    /**
     * Validate
     */
    @Override
    protected boolean checkFieldsValid() throws AuthException {
        if (tagKRD == null) {
            throw new AuthException(TlvCommand.getMessage(""));
        }

        if (tagAttestationBasicFull == null && tagAttestationBasicSurrogate == null) {
            throw new AuthException(StatusCode.getMessage(""));
        }

        return true;
    }

    /**
     * Calculate size
     */
    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            checkFieldsValid();

            // 8 covers the outer header plus the KRD entry's tag and length.
            short length = 8;
            length += tagKRD.calcTLVSize();

            if (tagAttestationBasicFull != null) {
                length += 4;    // tag + length
                length += tagAttestationBasicFull.calcTLVSize();

            } else if (tagAttestationBasicSurrogate != null) {
                length += 4;    // tag + length
                length += tagAttestationBasicSurrogate.calcTLVSize();
            }

            return length;

        } catch (AuthException ex) {
            Logger.error(ex.toString());
            throw ex;
        }
    }

    @Override
    protected void setTLVUnit(TlvUnit tlv) throws AuthException {
        // Each known tag hands its value to the nested type's parser; a repeated tag replaces the
        // earlier field and an unknown tag is only logged.
        switch (tlv.getTag()) {
            case 15875:
                setTagKRD(AuthDataCommand.decode(tlv.getValue()));
                break;

            case 15879:
                setTagAttestationBasicFull(ChunkedCommand.parse(tlv.getValue()));
                break;

            case 15880:
                setTagAttestationBasicSurrogate(AttestationBasicSurrogate.parse(tlv.getValue()));
                break;

            default:
                Logger.warn(StatusCode.getMessage("") + tlv.getTag());
                break;
        }
    }

    /**
     * Decode
     */
    public static RegAssertion decode(byte[] data) throws AuthException {
        try {
            RegAssertion regAssertion = null;
            // Input shorter than a tag and length returns null instead of throwing.
            if (data.length >= 4) {
                short pos = 0;
                TlvUnit tlvUnit = AsmStrings.read(data, pos);
                if (tlvUnit.getTag() == 15873) {
                    regAssertion = new RegAssertion();
                    short len = tlvUnit.getLength();
                    byte[] value = tlvUnit.getValue();
                    // The declared length must be positive and equal to the value's byte count, so
                    // an empty or short block throws.
                    if (len > 0 && len == value.length) {

                        // Reads one inner unit per pass and advances by its size until the
                        // declared length is used; fields are not validated here, so a missing
                        // entry only surfaces when the result is sized or encoded.
                        do {
                            tlvUnit = AsmStrings.read(value, pos);
                            regAssertion.setTLVUnit(tlvUnit);
                            pos += tlvUnit.getSize();

                        } while (pos < len);
                    } else {
                        throw new AuthException(StatusCode.getMessage(""));
                    }
                } else {
                    throw new AuthException(TlvCommand.getMessage(""));
                }
            }
            return regAssertion;

        } catch (AuthException ex) {
            Logger.error(ex.toString());
            throw ex;
        }
    }

    public AuthDataCommand getTagKRD() {
        return tagKRD;
    }

    public void setTagKRD(AuthDataCommand tagKRD) {
        this.tagKRD = tagKRD;
    }

    public ChunkedCommand getTagAttestationBasicFull() {
        return tagAttestationBasicFull;
    }

    public void setTagAttestationBasicFull(ChunkedCommand tagAttestationBasicFull) {
        this.tagAttestationBasicFull = tagAttestationBasicFull;
    }

    public AttestationBasicSurrogate getTagAttestationBasicSurrogate() {
        return tagAttestationBasicSurrogate;
    }

    public void setTagAttestationBasicSurrogate(AttestationBasicSurrogate tagAttestationBasicSurrogate) {
        this.tagAttestationBasicSurrogate = tagAttestationBasicSurrogate;
    }

    /**
     * Gives the KRD entry laid out as encode writes it: tag 15875, the length, then the KRD
     * encoding. A failing encode is logged and yields null.
     */
    public byte[] getTLVKRD() {
        byte[] value = null;
        try {
            byte[] krd = tagKRD.encode();
            value = new byte[krd.length + 4];
            AsmStrings.write((short) 15875, value, 0);
            AsmStrings.writeLength((short) krd.length, value, 2);
            AsmStrings.write(krd, value, 4);

        } catch (AuthException ex) {
            Logger.error(ex);
        }

        return value;
    }

}
