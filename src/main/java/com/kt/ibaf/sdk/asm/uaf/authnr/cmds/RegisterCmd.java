/*
 * Serializes and parses a registration command block with outer tag 13314. It carries an
 * authenticator index, app ID, final challenge, user name, attestation type, key handle access
 * token and an optional UV token as consecutive tag-length-value entries. calcTLVSize validates
 * through checkFieldsValid and adds each entry's four-byte header and value. encode fills an array
 * of that exact size in a fixed order, and decode reads the entries back through setTLVUnit. The
 * attestation type must be 15879 or 15880, the values RegAssertion uses as its full and surrogate
 * attestation tags.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.rp.api.KTFidoSdk;
import com.kt.ibaf.sdk.utility.SdkErrorMessages;

public class RegisterCmd extends TlvCommand {
    
    /**
     * A signed byte; checkFieldsValid rejects negative values, so only 0 to 127 pass.
     */
    private byte authenticatorIndex;
    private byte[] appId;
    private byte[] finalChallenge;
    private byte[] userName;
    /**
     * Any value other than 15879 or 15880, including the default 0, fails validation.
     */
    private short attestationType;
    private byte[] keyHandleAccessToken;
    /**
     * Optional; when null its entry is left out of both the size and the encoding.
     */
    private byte[] uvToken;
    
    public RegisterCmd() {
        setCommandTag((short) 13314);
    }
    
    /**
     * Encode
     */
    @Override
    public byte[] encode() throws AuthException {
        try {
            // Validates and sizes in one step, so a missing required field throws an AuthException
            // before the array exists.
            short length = calcTLVSize();
            byte[] data = new byte[length];
            
            AsmStrings.write(getCommand(), data, 0);
            AsmStrings.writeLength((short) (length - 2 - 2), data, 2);
            
            short length_1, length_2;
            int idx = 4;
            
            // The index entry always takes five bytes: a four-byte header and one value byte
            // stored directly at idx + 4.
            length_1 = 1;
            AsmStrings.write((short) 10253, data, idx);
            AsmStrings.writeLength(length_1, data, idx + 2);
            data[idx + 4] = authenticatorIndex;
            
            idx += 5;
            length_1 = (short) appId.length;
            AsmStrings.write((short) 10244, data, idx);
            AsmStrings.writeLength(length_1, data, idx + 2);
            AsmStrings.write(appId, data, idx + 4);
            
            // Each step moves idx past the previous entry's header and value before writing the
            // next, which keeps these offsets in step with the sums in calcTLVSize.
            idx += 4 + length_1;
            length_1 = (short) finalChallenge.length;
            AsmStrings.write((short) 11786, data, idx);
            AsmStrings.writeLength(length_1, data, idx + 2);
            AsmStrings.write(finalChallenge, data, idx + 4);
            
            idx += 4 + length_1;
            length_1 = (short) userName.length;
            AsmStrings.write((short) 10246, data, idx);
            AsmStrings.writeLength(length_1, data, idx + 2);
            AsmStrings.write(userName, data, idx + 4);
            
            //! ATTESTATION TYPE
            idx += 4 + length_1;
            // The attestation type is a fixed two-byte value, so this entry always takes six
            // bytes.
            length_2 = 2;
            AsmStrings.write((short) 10247, data, idx);
            AsmStrings.writeLength(length_2, data, idx + 2);
            AsmStrings.writeShort(attestationType, data, idx + 4);
            
            // KEYHANDLE
            idx += 4 + length_2;
            length_1 = (short) keyHandleAccessToken.length;
            AsmStrings.write((short) 10245, data, idx);
            AsmStrings.writeLength(length_1, data, idx + 2);
            AsmStrings.write(keyHandleAccessToken, data, idx + 4);
            
            // idx advances only inside this branch because nothing follows the UV token.
            if (uvToken != null) {
                idx += 4 + length_1;
                length_1 = (short) uvToken.length;
                AsmStrings.write((short) 10243, data, idx);
                AsmStrings.writeLength(length_1, data, idx + 2);
                AsmStrings.write(uvToken, data, idx + 4);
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
        if (authenticatorIndex < 0) {
            throw new AuthException(KTFidoSdk.getMessage(""));
        }
        
        if (appId == null) {
            throw new AuthException(SdkErrorMessages.getMessage(""));
        }
        
        if (finalChallenge == null) {
            throw new AuthException(KTFidoSdk.getMessage(""));
        }
        
        if (userName == null) {
            throw new AuthException(SdkErrorMessages.getMessage(""));
        }
        
        if (keyHandleAccessToken == null) {
            throw new AuthException(KTFidoSdk.getMessage(""));
        }
        
        // The rejected value is appended to the error message.
        if (attestationType != 15879
                && attestationType != 15880
        ) {
            throw new AuthException(SdkErrorMessages.getMessage("") + attestationType);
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
            
            // 9 is the four-byte outer header plus the five-byte index entry. Example: a 20-byte
            // app ID, 32-byte challenge, 5-byte user name, 32-byte access token and no UV token
            // give 9 + 24 + 36 + 9 + 6 + 36 = 120, written with outer length 116.
            short length = 9;
            length += 4 + appId.length;
            length += 4 + finalChallenge.length;
            length += 4 + userName.length;
            length += 6;    // ATTESTATION_TYPE
            length += 4 + keyHandleAccessToken.length;
            if (uvToken != null) {
                length += 4 + uvToken.length;
            }
            
            return length;
            
        } catch (AuthException ex) {
            throw ex;
        }
    }
    
    /**
     * Set TLV to field
     * @param tlv TLV unit
     */
    @Override
    protected void setTLVUnit(TlvUnit tlv) throws AuthException {
        switch (tlv.getTag()) {
            case 10253:
                // Only the first byte of the value is kept.
                setAuthenticatorIndex(tlv.getValue()[0]);
                break;
            
            case 10244:
                setAppId(tlv.getValue());
                break;
            
            case 11786:
                setFinalChallenge(tlv.getValue());
                break;
            
            case 10246:
                setUserName(tlv.getValue());
                break;
            
            case 10247:
                // Reads back the two-byte value that encode wrote with writeShort.
                setAttestationType(tlv.getShortValue());
                break;
            
            case 10245:
                setKeyHandleAccessToken(tlv.getValue());
                break;
            
            case 10243:
                setUvToken(tlv.getValue());
                break;
            
            // Unknown tags are logged with their number and otherwise ignored; a repeated known
            // tag overwrites the earlier value.
            default:
                Logger.warn(SdkErrorMessages.getMessage("") + tlv.getTag());
                break;
        }
    }
    
    /**
     * Decode
     */
    public static RegisterCmd decode(byte[] data) throws AuthException {
        try {
            RegisterCmd regCmd = null;
            // Input under four bytes returns null; a wrong outer tag, or a length that is zero or
            // differs from the value's byte count, throws.
            if (data.length >= 4) {
                short pos = 0;
                TlvUnit tlvUnit = AsmStrings.read(data, pos);
                if (tlvUnit.getTag() == 13314) {
                    regCmd = new RegisterCmd();
                    short len = tlvUnit.getLength();
                    byte[] value = tlvUnit.getValue();
                    if (len > 0 && len == value.length) {
                        // Reads entries one by one, advancing pos by each unit's size until the
                        // declared length is consumed; required fields are only checked once the
                        // result is sized or encoded.
                        do {
                            tlvUnit = AsmStrings.read(value, pos);
                            regCmd.setTLVUnit(tlvUnit);
                            pos += tlvUnit.getSize();
                            
                        } while (pos < len);
                    } else {
                        throw new AuthException(SdkErrorMessages.getMessage(""));
                    }
                } else {
                    throw new AuthException(KTFidoSdk.getMessage(""));
                }
            }
            return regCmd;
            
        } catch (AuthException ex) {
            throw ex;
        }
    }
    
    public byte getAuthenticatorIndex() {
        return authenticatorIndex;
    }
    
    public void setAuthenticatorIndex(byte authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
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
    
    public byte[] getUserName() {
        return userName;
    }
    
    public void setUserName(byte[] userName) {
        this.userName = userName;
    }
    
    public short getAttestationType() {
        return attestationType;
    }
    
    public void setAttestationType(short attestationType) {
        this.attestationType = attestationType;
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
}
