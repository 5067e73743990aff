/*
 * Supplies Table_ASMConfig's name and its create, drop and initial-row SQL, and reads the table's
 * two columns from a cursor positioned on its row.
 */
package com.kt.ibaf.sdk.asm.db;

import android.database.Cursor;

/**
 * Table_ASMConfig of the ASM database: the last authenticator index handed out and the ASM token.
 * Its SQL is hidden like that of the other tables. Also a decoder of the SDK's hidden strings,
 * which returns its argument's text unchanged.
 */
public final class AsmDbTags {
    public static final String TABLE_NAME = "Table_ASMConfig";

    private AsmDbTags() {
    }

    /**
     * All three query getters pass their text through decodeText, which returns it as given;
     * RegisterInfoTable and SchemaTable reuse decodeText for their own SQL.
     */
    public static String getCreateTableQuery() {
        return decodeText("");
    }

    public static String getDropTableQuery() {
        return decodeText("");
    }

    /** The row the table starts with; may be empty. */
    public static String getInitQuery() {
        return decodeText("");
    }

    public static int getAuthIndex(Cursor c) {
        // The query must select authIndex: getColumnIndex gives -1 for a column the cursor lacks,
        // and -1 is not a column that can be read.
        return c.getInt(c.getColumnIndex("authIndex"));
    }

    public static byte[] getAsmToken(Cursor c) {
        return c.getBlob(c.getColumnIndex("asmToken"));
    }

    public static String decode(Object text) {
        return (String) text;
    }

    public static String decodeText(Object text) {
        return (String) text;
    }

    public static String decodeXor(Object text) {
        return (String) text;
    }
}
