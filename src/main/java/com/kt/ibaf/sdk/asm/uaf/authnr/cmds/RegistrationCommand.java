package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.asm.api.StatusCode;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.utility.ErrorMessages;

import java.util.ArrayList;

public class RegistrationCommand extends TlvCommand {
    private byte flag;
    private byte[] keyId;
    private byte[] signature;
    private byte[] extra;
    private byte[] challenge;
    private byte[] nonce;

    private ArrayList<byte[]> entries;

    public RegistrationCommand() {
        setCommandTag((short) 13315);
    }

    @Override
    public byte[] encode() throws AuthException {
        try {
            short size = calcTLVSize();
            byte[] data = new byte[size];

            AsmStrings.writeTag(getCommand(), data, 0);
            AsmStrings.writeLength((short) (size - 2 - 2), data, 2);

            // write response
            AsmStrings.writeTag((short) 10253, data, 4);
            AsmStrings.writeLength((short) 1, data, 6);

            // write flag
            data[8] = flag;
            int offset = 9;

            // write key id
            short keyIdLength = (short) keyId.length;
            AsmStrings.writeTag((short) 10244, data, offset);
            AsmStrings.writeLength(keyIdLength, data, offset + 2);
            AsmStrings.writeBytes(keyId, data, offset + 4);
            offset += keyIdLength + 4;

            // write signature
            short signatureLength = (short) signature.length;
            AsmStrings.writeTag((short)11786, data, offset);
            AsmStrings.writeLength(signatureLength, data, offset + 2);
            AsmStrings.writeBytes(signature, data, offset + 4);
            offset += signatureLength + 4;

            // write extra data
            if (extra != null) {
                short extraLength = (short) extra.length;
                AsmStrings.writeTag((short) 11792, data, offset);
                AsmStrings.writeLength(extraLength, data, offset + 2);
                AsmStrings.writeBytes(extra, data, offset + 4);
                offset += extraLength + 4;
            }

            // write challenge
            short challengeLength = (short) challenge.length;
            AsmStrings.writeTag((short) 10245, data, offset);
            AsmStrings.writeLength(challengeLength, data, offset + 2);
            AsmStrings.writeBytes(challenge, data, offset + 4);
            offset += challengeLength + 4;

            // write nonce
            if (nonce != null) {
                short nonceLength = (short) nonce.length;
                AsmStrings.writeTag((short) 10243, data, offset);
                AsmStrings.writeLength(nonceLength, data, offset + 2);
                AsmStrings.writeBytes(nonce, data, offset + 4);
                offset += nonceLength + 4;
            }

            // write entries
            for (byte[] entry: entries != null ? entries : new ArrayList<byte[]>()) {
                short entryLength = (short) (entry.length);
                AsmStrings.writeTag((short) 10241, data, offset);
                AsmStrings.writeLength(entryLength, data, offset + 2);
                AsmStrings.writeBytes(entry, data, offset + 4);
                offset += entryLength + 4;
            }

            return data;
        }
        catch (AuthException e) {
            throw(e);
        }
        catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        if (flag < 0) {
            throw new AuthException(ErrorMessages.decode((Object) ""));
        }
        if (keyId == null) {
            throw new AuthException(StatusCode.decode(""));
        }
        if (signature == null) {
            throw new AuthException(ErrorMessages.decode((Object) ""));
        }
        if (challenge == null) {
            throw new AuthException(StatusCode.decode(""));
        }
        return true;
    }

    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            checkFieldsValid();
            short size = 0;
            // command header + response TLV header + flag
            size += 4 + 4 + 1;
            size += 4 + keyId.length;
            size += 4 + signature.length;
            if (extra != null) {
                size += 4 + extra.length;
            }
            size += 4 + challenge.length;
            if (nonce != null) {
                size += 4 + nonce.length;
            }
            for (byte[] entry: entries != null ? entries : new ArrayList<byte[]>()) {
                size += 4 + entry.length;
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
            case 10253: setFlag(tlvUnit.getValue()[0]); break;
            case 10244: setKeyId(tlvUnit.getValue()); break;
            case 11786: setSignature(tlvUnit.getValue()); break;
            case 11792: setExtra(tlvUnit.getValue()); break;
            case 10245: setChallenge(tlvUnit.getValue()); break;
            case 10243: setNonce(tlvUnit.getValue()); break;
            case 10241: 
                if (entries == null) {
                    entries = new ArrayList<>();
                }
                entries.add(tlvUnit.getValue());
                break;
            default:
                Logger.log(ErrorMessages.decode((Object) "") +tlvUnit.getTag());
        }
    }

    public static RegistrationCommand parse(byte[] data) throws AuthException {
        try {
            if (data.length < 4) {
                return null;
            }

            RegistrationCommand registrationCommand;
            short pos = 0;
            TlvUnit tlvUnit = AsmStrings.readTlv(data, (short) 0);
            if (tlvUnit.getTag() != 13315) {
                throw new AuthException(StatusCode.decode(""));
            }
            registrationCommand = new RegistrationCommand();
            short tlvLen = tlvUnit.getLength();
            byte[] tlvValue = tlvUnit.getValue();
            if (tlvLen <= 0 || tlvLen != tlvValue.length) {
                throw new AuthException(ErrorMessages.decode((Object) ""));
            }
            do {
                tlvUnit = AsmStrings.readTlv(tlvValue, pos);
                registrationCommand.setTLVUnit(tlvUnit);
                pos += tlvUnit.getTotalLength();
            } while (pos < tlvLen);

            return registrationCommand;
        }
        catch (AuthException e) {
            throw(e);
        }
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte value) {
        this.flag = value;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getExtra() {
        return extra;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public ArrayList<byte[]> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<byte[]> entries) {
        this.entries = entries;
    }
}
