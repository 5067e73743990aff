package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.asm.api.StatusCode;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.authnr.db.UvTokenRecord;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

public class SignRequestCommand extends TlvCommand {
    private byte[] keyHandle;
    private ExtensionTlv extension;
    private byte[] signature;
    private byte[] publicKey;
    private byte[] extraData;
    private byte[] challenge;
    private int counter;
    private byte[] appId;

    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            checkFieldsValid();
            short size = 0;
            size += 4 + keyHandle.length;
            size += 4 + extension.calcTLVSize();
            size += 4 + signature.length;
            size += 4 + publicKey.length;
            if (extraData != null) {
                size += 4 + extraData.length;
            } else {
                size += 4;
            }
            size += 4 + challenge.length;

            size += 4 + 4;
                    
            if (appId != null) {
                size += 4 + appId.length;
            }
            return size;
        }
        catch (AuthException e) {
            throw(e);
        }
    }

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        if (keyHandle == null) {
            throw new AuthException(StatusCode.decode(dc._̌ȏ͎ɑ(1312564425)));
        }
        if (extension == null) {
            throw new AuthException(UvTokenRecord.decode(""));
        }
        if (signature == null) {
            throw new AuthException(StatusCode.decode(""));
        }
        if (publicKey == null) {
            throw new AuthException(UvTokenRecord.decode(""));
        }
        if (challenge == null) {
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
            short size = calcTLVSize();
            byte[] data = new byte[size];
            int offset = 0;

            short tagLenth = (short) (keyHandle.length);
            AsmStrings.writeTag((short) 11787, data, offset);
            AsmStrings.writeLength(tagLenth, data, offset + 2);
            AsmStrings.writeBytes(keyHandle, data, offset + 4);
            offset += tagLenth + 4;

            short extLen = extension.calcTLVSize();
            AsmStrings.writeTag((short) 11790, data, offset);
            AsmStrings.writeLength(extLen, data, offset + 2);
            AsmStrings.writeBytes(extension.encode(), data, offset + 4);
            offset += extLen + 4;
            
            short sigLength = (short) signature.length;
            AsmStrings.writeTag((short) 11791, data, offset);
            AsmStrings.writeLength(sigLength, data, offset + 2);
            AsmStrings.writeBytes(signature, data, offset + 4);
            offset += sigLength + 4;

            short publicKeyLength = (short) publicKey.length;
            AsmStrings.writeTag((short) 11786, data, offset);
            AsmStrings.writeLength(publicKeyLength, data, offset + 2);
            AsmStrings.writeBytes(publicKey, data, offset + 4);
            offset += publicKeyLength + 4;

            short extraDataLength = 0;
            AsmStrings.writeTag((short) 11792, data, offset);
            if (extraData != null) {
                extraDataLength = (short) extraData.length;
                AsmStrings.writeLength(extraDataLength, data, offset + 2);
                AsmStrings.writeBytes(extraData, data, offset + 4);
            } else {
                // 0 length means empty
                AsmStrings.writeLength((short) 0, data, offset + 2);
            }
            offset += extraDataLength + 4;

            short challengeLength = (short) challenge.length;
            AsmStrings.writeTag((short) 11785, data, offset);
            AsmStrings.writeLength(challengeLength, data, offset + 2);
            AsmStrings.writeBytes(challenge, data, offset + 4);
            offset += challengeLength + 4;

            // The counter is written as a 4-byte int
            AsmStrings.writeTag((short) 11789, data, offset);
            AsmStrings.writeLength((short) 4, data, offset + 2);
            AsmStrings.writeInt(counter, data, offset + 4);
            offset += 8;
            
            if (appId != null) {
                short appidLength = (short) appId.length;
                AsmStrings.writeTag((short) 11782, data, offset);
                AsmStrings.writeLength(appidLength, data, offset + 2);
                AsmStrings.writeBytes(appId, data, offset + 4);
            }
            
            return data;
        } catch (AuthException e) {
            throw(e);
        }
        catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static SignRequestCommand parse(byte[] data) throws AuthException {
        try {
            if (data.length < 4) {
                return null;
            }

            SignRequestCommand signRequest = new SignRequestCommand();
            short pos = 0;
            TlvUnit tlvUnit;
            short dataLen = (short) data.length;
            if (dataLen <= 0 || dataLen != data.length) {
                throw new AuthException(UvTokenRecord.decode(""));
            }

            do {
                tlvUnit = AsmStrings.readTlv(data, pos);
                signRequest.setTLVUnit(tlvUnit);
                pos += tlvUnit.getTotalLength();
            } while (pos < dataLen);

            return signRequest;
        }
        catch (AuthException e) {
            throw(e);
        }
    }

    @Override
    protected void setTLVUnit(TlvUnit tlvUnit) throws AuthException {
        switch (tlvUnit.getTag()) {
            case 11787: setKeyHandle(tlvUnit.getValue()); break;
            case 11786: setPublicKey(tlvUnit.getValue()); break;
            case 11790: setExtension(ExtensionTlv.parse(tlvUnit.getValue())); break;
            case 11791: setSignature(tlvUnit.getValue()); break;
            case 11792: setExtraData(tlvUnit.getValue()); break;
            case 11785: setChallenge(tlvUnit.getValue()); break;
            case 11789: setCounter(tlvUnit.getIntValue()); break;
            case 11782: setAppId(tlvUnit.getValue()); break;
            default:
                Logger.log(StatusCode.decode("") +tlvUnit.getTag());
        }
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public ExtensionTlv getExtension() {
        return extension;
    }

    public void setExtension(ExtensionTlv extension) {
        this.extension = extension;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
    
    public byte[] getAppId() {
        return appId;
    }

    public void setAppId(byte[] appId) {
        this.appId = appId;
    }
}
