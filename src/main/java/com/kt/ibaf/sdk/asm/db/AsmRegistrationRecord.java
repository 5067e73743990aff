/*
 * Carries one registration between the code and Table_ASMRegisterInfo. The empty constructor plus
 * the setters build a record to store, and the cursor constructor reads a stored row back. Getters
 * always keep the field names, so a value set through setSignedChallenge, setUserKey or
 * setTimeStamp is read back with getCallerId, getPersonaId or getCreateTime.
 */
package com.kt.ibaf.sdk.asm.db;

import android.database.Cursor;

import com.xshield.dc;

/**
 * One registration in Table_ASMRegisterInfo. Register fills it as it makes the key (the signed
 * challenge is the CallerID, the user key the PersonaID, the time stamp the creation time);
 * insertRegisterInfo stores the same values in its columns.
 * Also a decoder of the SDK's hidden strings, which returns its argument's text unchanged.
 */
public class AsmRegistrationRecord {
    private String aaid;
    private String appId;
    private String keyId;
    private String keyHandle;
    private String callerId;
    private String personaId;
    /**
     * A long time value that stays 0 until it is read from a row or set.
     */
    private long createTime;

    /**
     * Leaves every String null and createTime 0 until the setters fill them.
     */
    public AsmRegistrationRecord() {
    }

    /**
     * Reads all seven columns of the current row by name, so the cursor must be on a row and the
     * query must select every one of them; the persona column is spelled PersonaId, as in the
     * table's column list.
     */
    public AsmRegistrationRecord(Cursor c) {
        aaid = c.getString(c.getColumnIndex("aaid"));
        appId = c.getString(c.getColumnIndex("appId"));
        keyId = c.getString(c.getColumnIndex("keyId"));
        keyHandle = c.getString(c.getColumnIndex("keyHandle"));
        callerId = c.getString(c.getColumnIndex("callerId"));
        personaId = c.getString(c.getColumnIndex("PersonaId"));
        createTime = c.getLong(c.getColumnIndex(dc._̌ȏ͎ɑ(1312567841)));
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getKeyHandle() {
        return keyHandle;
    }

    public void setKeyHandle(String keyHandle) {
        this.keyHandle = keyHandle;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setSignedChallenge(String callerId) {
        this.callerId = callerId;
    }

    public String getPersonaId() {
        return personaId;
    }

    public void setUserKey(String personaId) {
        this.personaId = personaId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setTimeStamp(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Both static helpers only cast their argument to String and never touch the record's fields.
     */
    public static String decode(Object text) {
        return (String) text;
    }

    public static String decodeObject(Object text) {
        return (String) text;
    }
}
