/*
 * Names Table_ASMRegisterInfo, hands out its SQL through AsmDbTags.decodeText, and reads single
 * columns of the cursor's current row by column name.
 */
package com.kt.ibaf.sdk.asm.db;

import android.database.Cursor;

/**
 * Table_ASMRegisterInfo of the ASM database: one row per registration (aaid, appId, keyId,
 * keyHandle, callerId, PersonaId, time). Its SQL is hidden like that of the other tables.
 */
public final class RegisterInfoTable {
    public static final String TABLE_NAME = "Table_ASMRegisterInfo";

    private RegisterInfoTable() {
    }

    public static String getCreateTableQuery() {
        return AsmDbTags.decodeText("");
    }

    public static String getDropTableQuery() {
        return AsmDbTags.decodeText("");
    }

    public static String getAaid(Cursor c) {
        // Every reader needs its column in the query's result, because getColumnIndex gives -1 for
        // a missing column.
        return c.getString(c.getColumnIndex("aaid"));
    }

    public static String getAppId(Cursor c) {
        return c.getString(c.getColumnIndex("appId"));
    }

    /** The KeyID of the row's registration. */
    public static String getRecord(Cursor c) {
        // This KeyID is the value that DeregisterProcess matches, together with the AAID, when it
        // deletes a registration.
        return c.getString(c.getColumnIndex("keyId"));
    }

    public static String getKeyHandle(Cursor c) {
        return c.getString(c.getColumnIndex("keyHandle"));
    }
}
