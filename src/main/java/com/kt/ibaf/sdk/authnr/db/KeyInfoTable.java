/*
 * Names the key-info table, which holds the AAID, key ID, key-handle access token, persona ID and
 * sign counter, and reads those columns from a Cursor's current row. It also carries a two-key XOR
 * string routine that UvTokenTable.dropTableSql calls for its SQL text.
 */
package com.kt.ibaf.sdk.authnr.db;

import android.database.Cursor;

import com.xshield.dc;

public class KeyInfoTable {
    public static final String tableName = "Table_KeyInfo";

    public static class Column {
        static final String AAID          = "aaid";
        static final String KeyId         = "keyId";
        static final String KhAccessToken = "khAccessToken";
        static final String PersonaId     = "personaId";
        static final String SignCounter   = "signCounter";
    }

    public static String createTableSql(){
        return com.kt.ibaf.sdk.asm.process.ProcessStringDecoder.decode("");
    }

    public static String dropTableSql(){
        return com.kt.ibaf.sdk.utility.UtilityStringDecoder.decode("");
    }

    public static byte[] readAaid(Cursor c) {
        return c.getBlob(c.getColumnIndex(Column.AAID));
    }
    public static byte[] readKeyId(Cursor c) {
        return c.getBlob(c.getColumnIndex(dc.Ȕ̓ɔ͔(-944242637)));
    }
    public static byte[] readKhAccessToken(Cursor c) {
        return c.getBlob(c.getColumnIndex(dc.ɍȎʒ̎(1178369551)));
    }
    public static byte[] readPersonaId(Cursor c) {
        return c.getBlob(c.getColumnIndex(dc.ɍȎʒ̎(1178362167)));
    }
    /**
     * The sign counter is read as an int, while the other four columns are read as blobs.
     */
    public static int readSignCounter(Cursor c) {
        return c.getInt(c.getColumnIndex(dc.ʒ͍̒͏(1981830160)));
    }

    // Restores a string by XOR-ing its chars from the end with two alternating keys
    public static String decodeText(Object object) {
        return decodeXor(object);
    }

    /**
     * Walks from the last index downward, XORing the last char with 0x74 and the one before it
     * with 0x29, then repeating. For a 4-char input, index 3 takes 0x74, index 2 takes 0x29, index
     * 1 takes 0x74 and index 0 takes 0x29. An empty input returns an empty string.
     */
    public static String decodeXor(Object object) {
        String string = (String) object;
        int n = string.length();
        char[] cArray = new char[n];
        int n2 = n - 1;
        while (n2 >= 0) {
            char c = string.charAt(n2);
            int n3 = n2 - 1;
            cArray[n2] = (char)(c ^ 0x74);
            // This break happens only for odd lengths, once index 0 has been handled, so
            // charAt(-1) is never called.
            if (n3 < 0) break;
            n2 = n3 - 1;
            cArray[n3] = (char)(string.charAt(n3) ^ 0x29);
        }
        return new String(cArray);
    }
}
