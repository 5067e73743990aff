package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.db.AsmAuthenticatorRecord;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.http.HttpHandler;

public class AuthDataCommand extends TlvCommand {
	
    private byte[] header;
    private ExtensionTlv sessionInfo;
    private byte[] nonce;
    private byte[] hash;
    private CounterCommand contextInfo;
    private byte[] footer;

    @Override
    public byte[] encode() throws AuthException {
        byte value[] = null;
        try {
            short len = calcTLVSize();
            value = new byte[len];
            short l = (short)header.length;
            AsmStrings.writeTag((short)11787, value, 0);
            AsmStrings.writeLength(l, value, 2);
            AsmStrings.writeBytes(header, value, 4);
            int pos = l + 4;
            l = sessionInfo.calcTLVSize();
            AsmStrings.writeTag((short)11790, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(sessionInfo.encode(), value, pos + 4);
            pos += (l + 4);

            l = (short)nonce.length;
            AsmStrings.writeTag((short)11786, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(nonce, value, pos + 4);
            pos += (l + 4);
            l = (short)hash.length;
            AsmStrings.writeTag((short)11785, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(hash, value, pos + 4);
            pos += (l + 4);
            l = contextInfo.calcTLVSize();
            AsmStrings.writeTag((short)11789, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(contextInfo.encode(), value, pos + 4);
            pos += (l + 4);

            l = (short)footer.length;
            AsmStrings.writeTag((short)11788, value, pos);
            AsmStrings.writeLength(l, value, pos + 2);
            AsmStrings.writeBytes(footer, value, pos + 4);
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
        if (header == null) {
            throw new AuthException(AsmAuthenticatorRecord.decode((Object) ""));
        }
        if (sessionInfo == null) {
            throw new AuthException(HttpHandler.xorDecode(""));
        }
        if (nonce == null) {
            throw new AuthException(AsmAuthenticatorRecord.decode((Object) ""));
        }
        if (hash == null) {
            throw new AuthException(HttpHandler.xorDecode(""));
        }
        if (contextInfo == null) {
            throw new AuthException(AsmAuthenticatorRecord.decode((Object) ""));
        }
        if (footer == null) {
            throw new AuthException(HttpHandler.xorDecode(""));
        }
        return true;
    }

    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            checkFieldsValid();
            short size = (short)0;
            size += (header.length + 4);
            size += (sessionInfo.calcTLVSize() + 4);
            size += (nonce.length + 4);
            size += (hash.length + 4);
            size += (contextInfo.calcTLVSize() + 4);
            size += (footer.length + 4);
            
            return size;
        }
        catch (AuthException e) {
            throw e;
        }
    }

    public static AuthDataCommand decode(byte value[]) throws AuthException {
        AuthDataCommand cmd = null;

        try {
            if (value.length >= 4) {
                cmd = new AuthDataCommand();
                short l = (short) value.length;
                short pos = (short) 0;
                if (l <= 0 || l != value.length) {
                    throw new AuthException(AsmAuthenticatorRecord.decode((Object) ""));
                }
                while (pos < l) {
                    TlvUnit unit = AsmStrings.readTlv(value, pos);
                    cmd.setTLVUnit(unit);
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
            setHeader(unit.getValue());
            break;
        case 11786:
            setNonce(unit.getValue());
            break;
        case 11785:
            setHash(unit.getValue());
            break;
        case 11790:
            setSessionInfo(ExtensionTlv.decode(unit.getValue()));
            break;
        case 11788:
            setFooter(unit.getValue());
            break;
        case 11789:
            setContextInfo(CounterCommand.decode(unit.getValue()));
            break;
        default:
            Logger.logWarning(HttpHandler.xorDecode("") + unit.getTag());
            break;
        }
    }

    public byte[] getHeader() {
        return header;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public ExtensionTlv getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(ExtensionTlv sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public byte[] getHash() {
        return hash;
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    public CounterCommand getContextInfo() {
        return contextInfo;
    }

    public void setContextInfo(CounterCommand contextinfo) {
        this.contextInfo = contextinfo;
    }

    public byte[] getFooter() {
        return footer;
    }

    public void setFooter(byte[] footer) {
        this.footer = footer;
    }
}
