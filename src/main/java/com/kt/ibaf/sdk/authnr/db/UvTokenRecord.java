/*
 * Holds one UV-token row. The Cursor constructor copies each column through UvTokenTable's
 * readers, while the no-arg constructor gives an empty record for the setters to fill. The class
 * also holds the two-key XOR routine that AttestationCertTable.dropTableSql calls for its SQL
 * text.
 */
package com.kt.ibaf.sdk.authnr.db;

import android.database.Cursor;

/**
 * UV 토큰 DB 레코드
 */
public class UvTokenRecord {
    // 인증한 Authenticator의 AAID
    private byte[]  aaid;

    // 사용자를 식별하는 persona id
    private byte[]  personaId;

    // 유저 인증 여부
    private boolean userVerified = true;

    /**
     * Both values are stored and returned as raw longs, with no unit conversion in this class.
     */
    private long    tokenCreateTime;
    private long    tokenLifetime;

    private byte[]  uvTokenValue;

    public UvTokenRecord(){

    }

    /**
     * With a null cursor no field is read, so userVerified stays at its initial true.
     */
    public UvTokenRecord(Cursor cursor) {
        if(cursor != null){
            this.aaid = UvTokenTable.readAaid(cursor);
            this.personaId = UvTokenTable.readPersonaId(cursor);
            // Verified only when the stored value is exactly 1. Any other value, including 0,
            // gives false, which overrides the true default.
            this.userVerified = UvTokenTable.readUserVerify(cursor) == 1;
            this.tokenCreateTime = UvTokenTable.readTokenCreateTime(cursor);
            this.tokenLifetime = UvTokenTable.readTokenLifetime(cursor);
            this.uvTokenValue = UvTokenTable.readUvTokenValue(cursor);
        }
    }

    public byte[] getAaid() {
        return this.aaid;
    }

    public void setAaid(byte[] aaid) {
        this.aaid = aaid;
    }

    public byte[] getPersonaId() {
        return this.personaId;
    }

    public void setPersonaId(byte[] personaId) {
        this.personaId = personaId;
    }

    public boolean isUserVerified() {
        return this.userVerified;
    }

    public void setUserVerified(boolean userVerified) {
        this.userVerified = userVerified;
    }

    public long getTokenCreateTime() {
        return this.tokenCreateTime;
    }

    public void setTokenCreateTime(long tokenCreateTime) {
        this.tokenCreateTime = tokenCreateTime;
    }

    public long getTokenLifetime() {
        return this.tokenLifetime;
    }

    public void setTokenLifetime(long tokenLifetime) {
        this.tokenLifetime = tokenLifetime;
    }

    public byte[] getUvTokenValue() {
        return uvTokenValue;
    }

    public void setUvTokenValue(byte[] uvTokenValue) {
        this.uvTokenValue = uvTokenValue;
    }

    // Restores a string by XOR-ing its chars from the end with two alternating keys
    public static String decode(Object object) {
        return decodeXor(object);
    }

    /**
     * Walks from the last index downward, XORing the last char with 0x21 and the one before it
     * with 0x39, then repeating. For a 2-char input, index 1 takes 0x21 and index 0 takes 0x39. An
     * empty input returns an empty string.
     */
    public static String decodeXor(Object object) {
        String string = (String) object;
        int n = string.length();
        char[] cArray = new char[n];
        int n2 = n - 1;
        while (n2 >= 0) {
            char c = string.charAt(n2);
            int n3 = n2 - 1;
            cArray[n2] = (char)(c ^ 0x21);
            // This break is reached only for odd lengths, after index 0 takes 0x21, so charAt(-1)
            // is never called.
            if (n3 < 0) break;
            n2 = n3 - 1;
            cArray[n3] = (char)(string.charAt(n3) ^ 0x39);
        }
        return new String(cArray);
    }
}
