/*
 * Names the UV-token table and its columns, and reads one row's AAID, persona ID, verify flag,
 * creation time, lifetime and token value from a Cursor for UvTokenRecord. Its drop SQL text comes
 * from KeyInfoTable's XOR routine.
 */
package com.kt.ibaf.sdk.authnr.db;

import android.database.Cursor;

import com.xshield.dc;

/**
 * Token persistence.
 */
public class UvTokenTable {
    public static final String tableName = "Table_AuthUVToken";

    public static class Column {
        static final String AAID             = "aaid";
        static final String PersonaId        = "personaId";
        static final String UserVerify       = "userVerify";
        static final String TokenCreateTime  = "tokenCreateTime";
        static final String TokenLifetime    = "tokenLifetime";
        static final String UVTokenValue     = "uvTokenValue";
    }

    public static String createTableSql(){
        return com.kt.ibaf.sdk.asm.uaf.util.UafStringDecoder.decode("");
    }

    public static String dropTableSql(){
        return KeyInfoTable.decodeXor("");
    }

    public static byte[] readAaid(Cursor c) {
        return c.getBlob(c.getColumnIndex(dc.ɍȎʒ̎(1178368079)));
    }

    public static byte[] readPersonaId(Cursor c) {
        return c.getBlob(c.getColumnIndex(Column.PersonaId));
    }

    /**
     * Returned as int; UvTokenRecord counts only 1 as verified.
     */
    public static int readUserVerify(Cursor c) {
        return c.getInt(c.getColumnIndex(dc._̑ǒʒˏ(-695225762)));
    }

    /**
     * Both time columns are read with getLong, so they keep their full 64-bit range.
     */
    public static long readTokenCreateTime(Cursor c) {
        return c.getLong(c.getColumnIndex(dc.ǌ̒ʑǎ(-963543532)));
    }

    public static long readTokenLifetime(Cursor c) {
        return c.getLong(c.getColumnIndex(Column.TokenLifetime));
    }

    /**
     * The token value is read as raw blob bytes.
     */
    public static byte[] readUvTokenValue(Cursor c) {
        return c.getBlob(c.getColumnIndex(Column.UVTokenValue));
    }
}
