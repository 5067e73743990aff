/*
 * Names the auth-key-config table, whose rows tie an AAID and persona ID to a key value. It reads
 * those three columns from a Cursor's current row, and gets its table SQL text from decoders in
 * other classes.
 */
package com.kt.ibaf.sdk.authnr.db;

import android.database.Cursor;

import com.kt.ibaf.sdk.asm.uaf.asm.api.StatusCode;
import com.xshield.dc;

public class AuthKeyConfigTable {
    public static final String tableName = "Table_AuthKeyConfig";

    /**
     * These constants are package-private, so only classes in this db package can refer to them by
     * name.
     */
    public static class Column {
        static final String AAID         = "aaid";
        static final String PersonaId    = "personaId";
        static final String AuthKeyValue = "authKeyValue";
    }

    public static String createTableSql(){
        return com.kt.ibaf.sdk.utility.UtilityTextDecoder.decode((Object) "");
    }

    public static String dropTableSql(){
        return StatusCode.decode("");
    }
    public static byte[] readAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(dc.ɍȎʒ̎(1178368079)));
    }

    public static byte[] readPersonaId(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(Column.PersonaId));
    }

    /**
     * The key value is read as text with getString, while the AAID and persona ID are read as
     * blobs.
     */
    public static String readAuthKeyValue(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(dc.ʒ͍̒͏(1981829864)));
    }
}
