/*
 * Names the authenticator table and its columns, and supplies one static reader per column for a
 * Cursor's current row. Each reader looks the column up by name and uses the getter that matches
 * the stored form: blobs for the AAID, content type and key material, text for the PNG descriptor
 * JSON, and short or int for numeric fields. AuthenticatorRecord calls every reader to fill a
 * record.
 */
package com.kt.ibaf.sdk.authnr.db;

import android.database.Cursor;

import com.xshield.dc;

public class AuthenticatorTable {
    public static final String tableName = "Table_Authenticator";

    /**
     * These constants are package-private, so only classes in this db package can refer to them.
     */
    public static class Column {
        static final String AAID                 = "aaid";
        static final String AuthenticatorIndex   = "authenticatorIndex";
        static final String AuthenticatorVersion = "authenticatorVersion";
        static final String UserVerification     = "userVerification";
        static final String RegCounter           = "regCounter";
        static final String KeyProtection        = "keyProtection";
        static final String PublicKeyAlg         = "publicKeyAlg";
        static final String TCDisplay            = "tcDisplay";
        static final String TCDisplayPNGs        = "";
        static final String TCDisplayContentType = "tcDisplayContentType";
        static final String AuthenticatorType    = "authenticatorType";
        static final String AttestPrivkey        = "attestPrivKey";
        static final String MatcherProtection    = "matcherProtection";
        static final String AttestationFull      = "attestFull";
        static final String AttestationSurrogate = "attestSurrogate";
        static final String AuthenticationAlg    = "authenticationAlg";
        static final String MaxKeyHandles        = "maxKeyHandles";
        static final String WrapKey              = "wrapKey";
    }

    public static String createTableSql(){
        return com.kt.ibaf.sdk.asm.db.AsmDbStringDecoder.decode("");
    }

    public static String dropTableSql(){
        return com.kt.ibaf.sdk.client.support.ClientStringDecoder.decode((Object) "");
    }

    /**
     * Each reader resolves the column index on every call. If the name is absent, getColumnIndex
     * yields -1 and that index is passed on to the getter.
     */
    public static byte[] readAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(dc.ɍȎʒ̎(1178368079)));
    }

    /**
     * Returned as int; AuthenticatorRecord narrows it to a byte.
     */
    public static int readAuthenticatorIndex(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(dc.ɍȎʒ̎(1178369207)));
    }

    public static short readAuthenticatorVersion(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(dc.ɍȎʒ̎(1178362447)));
    }

    /**
     * Returned as int; AuthenticatorRecord narrows it to a byte.
     */
    public static int readUserVerification(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(dc.ʒ͍̒͏(1981831208)));
    }

    /**
     * Registration counter, read as a full int with no narrowing.
     */
    public static int readRegCounter(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(dc.ʒ͍̒͏(1981826952)));
    }

    public static short readKeyProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(Column.KeyProtection));
    }

    public static short readPublicKeyAlg(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(dc._̌ȏ͎ɑ(1312570817)));
    }

    public static short readTcDisplay(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(Column.TCDisplay));
    }

    public static byte[] readTcDisplayContentType(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(Column.TCDisplayContentType));
    }

    /**
     * Returns raw JSON text that AuthenticatorRecord parses into display PNG descriptors.
     */
    public static String readTcDisplayPNGs(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(dc._̑ǒʒˏ(-695228866)));
    }

    public static short readAuthenticatorType(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(dc.ɍȎʒ̎(1178365871)));
    }

    /**
     * Key material is returned as the blob bytes the cursor provides, with no decoding here.
     */
    public static byte[] readAttestPrivKey(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(dc.ȒƏˎ͌(-871484315)));
    }

    public static short readMatcherProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(dc.ȒƏˎ͌(-871483947)));
    }

    /**
     * Read as a short flag; AuthenticatorRecord treats only the value 1 as true.
     */
    public static short readAttestFull(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(Column.AttestationFull));
    }

    /**
     * Read as a short flag; AuthenticatorRecord treats only the value 1 as true.
     */
    public static short readAttestSurrogate(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(dc._̑ǒʒˏ(-695222578)));
    }

    public static short readAuthenticationAlg(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(dc.ɍȎʒ̎(1178365663)));
    }

    public static int readMaxKeyHandles(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(dc._̌ȏ͎ɑ(1312565441)));
    }

    public static byte[] readWrapKey(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(dc.Ȕ̓ɔ͔(-944235053)));
    }
}
