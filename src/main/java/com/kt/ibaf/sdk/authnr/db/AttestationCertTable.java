/*
 * Names the attestation-certificate table and its columns, and reads the AAID, sequence number and
 * certificate blob from a Cursor's current row. The table SQL text comes from decoder methods in
 * other classes.
 */
package com.kt.ibaf.sdk.authnr.db;

import android.database.Cursor;

import com.xshield.dc;

public class AttestationCertTable {

    public static final String tableName = "Table_AttestationCert";

    public static class Column {
        public static final String AAID = "aaid";
        public static final String Seq  = "seq";
        public static final String Cert = "cert";
    }

    public static String createTableSql(){
        return com.kt.ibaf.sdk.asm.process.ProcessStringDecoder.decode("");
    }

    public static String dropTableSql(){
        return UvTokenRecord.decodeXor("");
    }
    /**
     * Each reader resolves the column index by name on every call and reads the current row, so
     * the cursor must already be moved onto a row. A name missing from the result set makes
     * getColumnIndex return -1.
     */
    public static byte[] readAaid(Cursor c) {
        return c.getBlob(c.getColumnIndex(Column.AAID));
    }
    public static int readSeq(Cursor c) {
        return c.getInt(c.getColumnIndex(dc.Ȕ̓ɔ͔(-944238493)));
    }
    public static byte[] readCert(Cursor c) {
        return c.getBlob(c.getColumnIndex(Column.Cert));
    }
}
