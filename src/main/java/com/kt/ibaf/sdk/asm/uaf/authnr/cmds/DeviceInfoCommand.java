/*
 * Packs seven device fields into a raw 15-byte record with no tags or lengths, and reads them back
 * from the same fixed offsets. calcTLVSize gives the record size that encode allocates and that
 * parse requires, so the two stay in step only while that size and the offsets agree. No command
 * tag is set here, and setTLVUnit plays no part in parsing.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.common.Logger;

public class DeviceInfoCommand extends TlvCommand {

    /**
     * All fields default to zero, so encode on a fresh instance writes fifteen zero bytes.
     */
    private short version;
    private byte flags;
    private int timestamp;
    private short vendorId;
    private short deviceId;
    private short sessionId;
    private short errorCode;

    @Override
    protected short calcTLVSize() throws AuthException {
        try {
            checkFieldsValid();
            // five shorts + flags byte + timestamp int
            short size = (short) ((short) ((short) 10 + 1) + 4);
            return size;
        }
        catch (AuthException e) {
            throw(e);
        }
    }

    @Override
    protected boolean checkFieldsValid() throws AuthException {
        // No field has a forbidden value, so validation always passes.
        return true;
    }

    @Override
    public byte[] encode() throws AuthException {
        try {
            short size = calcTLVSize();
            // Layout: version 0-1, flags 2, timestamp 3-6, vendorId 7-8, deviceId 9-10, sessionId
            // 11-12, errorCode 13-14.
            byte[] data = new byte[size];

            AsmStrings.writeShort(version, data, 0);
            data[2] = flags;
            AsmStrings.writeInt(timestamp, data, 3);
            AsmStrings.writeShort(vendorId, data, 7);
            AsmStrings.writeShort(deviceId, data, 9);
            AsmStrings.writeShort(sessionId, data, 11);
            AsmStrings.writeShort(errorCode, data, 13);

            return data;
        } catch (AuthException e) {
            throw(e);
        }
        catch (Exception e) {
            // Failures other than AuthException are logged and turned into a null result.
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Takes no action; parse reads fixed offsets and never calls it.
     */
    @Override
    protected void setTLVUnit(TlvUnit tlvUnit) throws AuthException {
    }

    public static DeviceInfoCommand parse(byte[] data) throws AuthException {
        DeviceInfoCommand info = new DeviceInfoCommand();
        // Any length other than exactly 15 returns null instead of throwing, so a truncated or
        // padded buffer is rejected whole.
        if (data.length != info.calcTLVSize()) {
            return null;
        }
        short pos = 0;
        info.setVersion(AsmStrings.readShort(data, 0));
        pos += 2;
        info.setFlags(data[pos]);
        pos++;
        // pos is 3 here, just past the 2-byte version and the 1-byte flags.
        info.setTimestamp(AsmStrings.readInt(data, (int) pos));
        pos += 4;
        info.setVendorId(AsmStrings.readShort(data, pos));
        pos += 2;
        info.setDeviceId(AsmStrings.readShort(data, pos));
        pos += 2;
        info.setSessionId(AsmStrings.readShort(data, pos));
        pos += 2;
        // The last field starts at 13, so its two bytes end exactly at the end of the record.
        info.setErrorCode(AsmStrings.readShort(data, pos));
        return info;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public short getVendorId() {
        return vendorId;
    }

    public void setVendorId(short vendorId) {
        this.vendorId = vendorId;
    }

    public short getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(short deviceId) {
        this.deviceId = deviceId;
    }

    public short getSessionId() {
        return sessionId;
    }

    public void setSessionId(short sessionId) {
        this.sessionId = sessionId;
    }

    public short getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(short errorCode) {
        this.errorCode = errorCode;
    }
}
