/*
 * Each subclass sizes itself in calcTLVSize, usually after checkFieldsValid, has encode allocate
 * exactly that many bytes, and has its parse walk child elements through setTLVUnit. The command
 * tag is 0 until setCommandTag runs, which the response classes do in their constructors.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;

/**
 * Base of the UAF authenticator commands and their parts (FIDO UAF Authenticator Commands): a
 * command tag, its TLV encoding and size, the check of its fields, and the decoding of one child
 * element. Also a decoder of the SDK's hidden strings, which returns its argument's text unchanged.
 */
public abstract class TlvCommand {
    private short command;

    public abstract byte[] encode() throws AuthException;

    protected abstract boolean checkFieldsValid() throws AuthException;

    protected abstract short calcTLVSize() throws AuthException;

    protected abstract void setTLVUnit(TlvUnit tlv) throws AuthException;

    public short getCommand() {
        return command;
    }

    public void setCommandTag(short command) {
        this.command = command;
    }

    /**
     * This and the two methods below cast the argument to String; a non-String throws
     * ClassCastException.
     */
    public static String decodeString(Object text) {
        return (String) text;
    }

    public static String decodeText(Object text) {
        return (String) text;
    }

    public static String getMessage(Object text) {
        return (String) text;
    }
}
