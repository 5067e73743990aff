/*
 * Describes the authenticator-info table: its table name, its column names, two default strings,
 * and static readers that each pull one typed value from an Android Cursor row. Each reader looks
 * up its column by name with getColumnIndex and then calls the matching typed getter. Callers must
 * move the cursor onto a row before calling any reader, and the readers keep no state of their
 * own.
 */
package com.kt.ibaf.sdk.asm.db;

import android.database.Cursor;

import com.kt.ibaf.sdk.authnr.db.AuthenticatorRecord;
import com.kt.ibaf.sdk.authnr.db.UvTokenRecord;
import com.xshield.dc;

/**
 * Holds only static members and never opens or closes a cursor, so closing the cursor stays with
 * the caller.
 */
public class AuthenticatorInfoCursor {
    public static final String TABLE_NAME = "Table_ASMAuthenticatorInfo";

    /**
     * The fields are package-private, so only code in this package can use them. Queries find
     * columns by exact name, so these values must match the table's schema character for
     * character.
     */
    public static class Column
    {
        static final String AAID                      = "aaid";
        static final String MatcherProtection         = "matcherProtection";
        static final String KeyProtection             = "keyProtection";
        static final String UserVerification          = "userVerification";
        static final String AuthenticationAlg         = "authenticationAlgorithm";
        static final String AttestationTypes           = "attestationTypes";
        static final String Title                     = "title";
        static final String MetaVersion                 = "metaVersion";
        static final String ASMVersions                   = "asmVersions";
        static final String AssertionScheme           = "assertionScheme";
        static final String AttachmentHint            = "attachmentHint";
        static final String AuthenticatorIndex        = "authenticatorIndex";
        static final String IsSecondFactorOnly        = "isSecondFactorOronly";
        static final String Icon                      = "icon";
        static final String Description               = "description";
        static final String IsRoamingAuthenticator    = "isRoamingAuthenticator";
        static final String HasSettings               = "hasSettings";
        static final String IsUserEnrolled            = "isUserEnrolled";
        static final String TCContentType             = "tcDisplayContentType";
        static final String TCDisplay                   = "tcDisplay";
        static final String SupportedExtensionIds = "supportedXxtensionids";
        static final String TCPNGs              = "";
    };

    /**
     * Makes the same UvTokenRecord.decodeXor call that RegisterProcess uses for the scheme in each
     * RegisterOut, so the default here matches what registration reports.
     */
    static public String defaultAssertionScheme() {
        return UvTokenRecord.decodeXor("");
    }

    /**
     * Computes the value on each call instead of holding it in a constant field, and goes through
     * AuthenticatorRecord rather than UvTokenRecord.
     */
    static public String defaultAttestationType() {
        return AuthenticatorRecord.decodeXor("");
    }

    // Each reader below returns one column of the cursor's current row.
    static public String readFirstString(Cursor c)
    {
        // If the cursor's projection lacks the column, getColumnIndex returns -1. What the getter
        // then does depends on the Cursor implementation.
        return c.getString(c.getColumnIndex(dc.ɍȎʒ̎(1178368079)));
    }

    //---------------------------------------------------------------------------------------
    static public short readFirstShort(Cursor c)
    {
        // Under the Cursor contract, a NULL field or a value outside -32768..32767 may throw or be
        // converted, depending on the implementation.
        return c.getShort(c.getColumnIndex(dc.ɍȎʒ̎(1178369207)));
    }

    static public String readSecondString(Cursor c)
    {
        // For a NULL field the Cursor contract lets the implementation either return null or
        // throw, so callers should not assume a non-null string.
        return c.getString(c.getColumnIndex(dc.ǌ̒ʑǎ(-963550500)));
    }

    static public int readFirstInt(Cursor c)
    {
        // Reads a 32-bit value; out-of-range or NULL fields are handled as the Cursor
        // implementation chooses.
        return c.getInt(c.getColumnIndex(dc.Ȕ̓ɔ͔(-944241845)));
    }

    static public int readSecondInt(Cursor c)
    {
        return c.getInt(c.getColumnIndex(dc._̑ǒʒˏ(-695230002)));
    }

    static public String readThirdString(Cursor c)
    {
        return c.getString(c.getColumnIndex(dc.ȒƏˎ͌(-871487163)));
    }

    static public short readSecondShort(Cursor c)
    {
        return c.getShort(c.getColumnIndex(dc._̑ǒʒˏ(-695229794)));
    }

    static public String readFourthString(Cursor c)
    {
        return c.getString(c.getColumnIndex(dc.ʒ͍̒͏(1981825720)));
    }

    static public long readFirstLong(Cursor c)
    {
        // Reads a 64-bit value; a field stored as a smaller integer widens without loss.
        return c.getLong(c.getColumnIndex(dc.ʒ͍̒͏(1981826952)));
    }

    //---------------------------------------------------------------------------------------
    static public short readThirdShort(Cursor c)
    {
        return c.getShort(c.getColumnIndex(dc._̌ȏ͎ɑ(1312570441)));
    }

    static public short readFourthShort(Cursor c)
    {
        return c.getShort(c.getColumnIndex(dc._̌ȏ͎ɑ(1312570817)));
    }

    static public long readSecondLong(Cursor c)
    {
        return c.getLong(c.getColumnIndex(dc.ʒ͍̒͏(1981825816)));
    }

    static public int readThirdInt(Cursor c)
    {
        return c.getInt(c.getColumnIndex(dc.ʎ̏͌ʓ(-448319494)));
    }

    static public int readFourthInt(Cursor c)
    {
        return c.getInt(c.getColumnIndex(dc.ɍȎʒ̎(1178366535)));
    }

    static public String readFifthString(Cursor c)
    {
        // Column positions are looked up again on every call, so reading many fields over many
        // rows repeats the name lookup each time.
        return c.getString(c.getColumnIndex(dc.ɍȎʒ̎(1178366967)));
    }

    static public short readFifthShort(Cursor c)
    {
        return c.getShort(c.getColumnIndex(dc._̌ȏ͎ɑ(1312570889)));
    }

    static public String readSixthString(Cursor c)
    {
        return c.getString(c.getColumnIndex(dc.ȒƏˎ͌(-871486259)));
    }

    static public String readSeventhString(Cursor c)
    {
        return c.getString(c.getColumnIndex(dc._̑ǒʒˏ(-695228866)));
    }

    static public String readEighthString(Cursor c)
    {
        return c.getString(c.getColumnIndex(dc.ʒ͍̒͏(1981826096)));
    }

    static public String readNinthString(Cursor c)
    {
        return c.getString(c.getColumnIndex(dc.ʒ͍̒͏(1981832936)));
    }

    static public String readTenthString(Cursor c)
    {
        return c.getString(c.getColumnIndex(dc.ʒ͍̒͏(1981832816)));
    }

    static public String readEleventhString(Cursor c)
    {
        // Like every reader here, this one returns the value from whichever row the cursor
        // currently points at and does not move the cursor.
        return c.getString(c.getColumnIndex(dc.Ȕ̓ɔ͔(-944237525)));
    }
}
