/*
 * Encodes and decodes the response to a registration command: an outer block with tag 13826 that
 * always carries a two-byte status entry (tag 10248). On success it also carries a nested
 * RegAssertion entry (tag 10255) and a key handle entry (tag 10241). calcTLVSize runs
 * checkFieldsValid, which demands the assertion and a non-empty key handle only when the status is
 * zero. decode fills the fields through setTLVUnit and passes the assertion entry's bytes to
 * RegAssertion.decode.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.client.util.ClientStrings;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.rp.api.KTFidoSdk;

public class RegisterCmdResp extends TlvCommand {

    /**
     * Zero means success; negative values fail validation, and any other value makes encode stop
     * after the status entry.
     */
    private short statusCode;
    private RegAssertion assertion;
    private byte[] keyHandle;

    public RegisterCmdResp() {
        setCommandTag((short) 13826);
    }

    /**
     * Encode
     */
    @Override
    public byte[] encode() throws AuthException {
        try {
            // The array is sized from whichever fields are set, so a nonzero status with no
            // assertion or key handle gives exactly 10 bytes.
            short length = calcTLVSize();
            byte[] data = new byte[length];

            AsmStrings.write(getCommand(), data, 0);
            AsmStrings.writeLength((short) (length - 2 - 2), data, 2);

            short length_1, length_2;
            int idx = 4;

            length_1 = 2;
            AsmStrings.write((short) 10248, data, idx);
            AsmStrings.writeLength(length_1, data, idx + 2);
            AsmStrings.writeShort(statusCode, data, idx + 4);

            // On this early return, any space calcTLVSize reserved for a set assertion or key
            // handle stays zero-filled.
            if (statusCode != 0) {
                // only the status code TLV counts on failure
                AsmStrings.writeLength((short) 6, data, 2);
                return data;
            }

            idx += 6;
            if (assertion != null) {
                // The entry's value is the assertion's whole encoding, including its own 15873
                // header, which is the form RegAssertion.decode reads back in setTLVUnit.
                length_2 = assertion.calcTLVSize();
                AsmStrings.write((short) 10255, data, idx);
                AsmStrings.writeLength(length_2, data, idx + 2);
                AsmStrings.write(assertion.encode(), data, idx + 4);
                idx += 4 + length_2;
            }

            if (keyHandle != null) {
                length_1 = (short) keyHandle.length;
                AsmStrings.write((short) 10241, data, idx);
                AsmStrings.writeLength(length_1, data, idx + 2);
                AsmStrings.write(keyHandle, data, idx + 4);
            }

            return data;

        } catch (AuthException ex) {
            throw ex;

        } catch (Exception ex) {
            Logger.error(ex);
        }
        
        return null;
    }
    
    /**
     * Validate
     */
    @Override
    protected boolean checkFieldsValid() throws AuthException {
        if (statusCode < 0) {
            throw new AuthException(KTFidoSdk.getMessage(""));
        }
        
        if (statusCode == 0) {
            if (assertion == null) {
                throw new AuthException(ClientStrings.getMessage((Object) ""));
            }
            
            if (keyHandle == null || keyHandle.length <= 0) {
                throw new AuthException(KTFidoSdk.getMessage(""));
            }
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
            
            // 10 is the four-byte outer header plus the six-byte status entry. Example: a 182-byte
            // assertion and a 32-byte key handle give 10 + 186 + 36 = 232, written with outer
            // length 228.
            short length = 10;
            if (assertion != null) {
                length += 4 + assertion.calcTLVSize();
            }
            
            if (keyHandle != null) {
                length += 4 + keyHandle.length;
            }
            
            return length;
            
        } catch (AuthException ex) {
            throw ex;
        }
    }
    
    /**
     * Set TLV to field
     */
    @Override
    protected void setTLVUnit(TlvUnit tlv) throws AuthException {
        // Each known tag sets one field, and a repeated tag overwrites it; unknown tags are only
        // logged with their number.
        switch (tlv.getTag()) {
            case 10248:
                setStatusCode(tlv.getShortValue());
                break;
            
            case 10255:
                setAssertion(RegAssertion.decode(tlv.getValue()));
                break;
            
            case 10241:
                setKeyHandle(tlv.getValue());
                break;
            
            default:
                Logger.warn(ClientStrings.getMessage((Object) "") + tlv.getTag());
                break;
        }
    }
    
    /**
     * Decode
     */
    public static RegisterCmdResp decode(byte[] data) throws AuthException {
        // This decoder has no catch block, so errors reach the caller unlogged; input under four
        // bytes returns null.
        if (data.length >= 4) {
            short pos = 0;
            TlvUnit tlvUnit = AsmStrings.read(data, pos);
            if (tlvUnit.getTag() != 13826) {
                throw new AuthException(ClientStrings.getMessage((Object) ""));
            }
            
            RegisterCmdResp regCmdResp = new RegisterCmdResp();
            short len = tlvUnit.getLength();
            byte[] value = tlvUnit.getValue();
            // A zero length, or one that differs from the value's byte count, throws.
            if (len > 0 && len == value.length) {
                // Reads entries until the declared length is used; the status-dependent checks
                // only run once the result is sized or encoded.
                do {
                    tlvUnit = AsmStrings.read(value, pos);
                    regCmdResp.setTLVUnit(tlvUnit);
                    pos += tlvUnit.getSize();
                    
                } while (pos < len);
            } else {
                throw new AuthException(KTFidoSdk.getMessage(""));
            }
            
            return regCmdResp;
            
        }
        
        return null;
    }
    
    public short getStatusCode() {
        return statusCode;
    }
    
    public void setStatusCode(short statusCode) {
        this.statusCode = statusCode;
    }
    
    public RegAssertion getAssertion() {
        return assertion;
    }
    
    public void setAssertion(RegAssertion assertion) {
        this.assertion = assertion;
    }
    
    public byte[] getKeyHandle() {
        return keyHandle;
    }
    
    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }
}
