/*
 * Keeps an authenticator's persistent state in one SQLCipher database. That state is authenticator
 * records, their attestation certificates, user-verification tokens, per-persona auth key values
 * and key-handle info with sign counters. One instance serves the whole process, and every public
 * method is synchronized on it, so no two operations run at once. Each public operation opens a
 * writable connection into the shared database field, does its queries or writes, and closes that
 * connection in a finally block, so no connection outlives a call. Only the multi-table
 * authenticator save and a few single-table writes run inside a transaction. Table layouts come
 * from the separate table classes; raising the version drops and recreates them all.
 */
package com.kt.ibaf.sdk.authnr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.asm.process.DbInstaller;
import com.kt.ibaf.sdk.common.DJsonParser;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.utility.ErrorMessages;
import com.xshield.dc;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Extends the SQLCipher open helper, so connections are opened through getWritableDatabase and
 * schema creation and upgrade go through onCreate and onUpgrade below.
 */
public class AuthenticatorDatabase extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and never reset, so the Context given on the first call is the
     * one kept for the life of the process.
     */
    private static AuthenticatorDatabase sharedInstance;

    /**
     * Passed to the helper constructor as the database file name; a different value makes the
     * helper open or create another file and leaves the existing data where it was.
     */
    private static final String DATABASE_NAME = dc._̑ǒʒˏ(-695226226);
    /**
     * When an installed database carries a lower version than this, the helper calls onUpgrade,
     * which drops every table, so raising this value wipes all stored authenticators, keys, tokens
     * and certificates.
     */
    private static final int DATABASE_VERSION = 2018061100;

    /**
     * Holds the connection of the current call only; each public method reassigns it when it opens
     * and closes it in its finally block, and after closing the field still points at the closed
     * object.
     */
    private SQLiteDatabase database = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private AuthenticatorDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The SQLCipher native libraries must be loaded before any connection is opened, so this
        // runs here, before the first call to getWritableDatabase.
        SQLiteDatabase.loadLibs(context);
    }

    /**
     * Double creation is prevented by locking on the class object rather than on an instance,
     * because no instance exists yet on the first call; every caller receives the same object.
     */
    public static AuthenticatorDatabase getInstance(Context context) {
        synchronized (AuthenticatorDatabase.class) {
            // Only the first call creates the helper; later Context arguments are ignored.
            if (sharedInstance == null) {
                sharedInstance = new AuthenticatorDatabase(context);
                Logger.info(ErrorMessages.decode((Object) ""));
            }
        }

        return sharedInstance;
    }

    /**
     * Writes one authenticator row and, for full-attestation authenticators, its certificate
     * chain, all in a single transaction. With isNew true it inserts a row that also carries aaid,
     * authenticatorIndex and wrapKey; otherwise it updates the row matched by the aaid's hex text.
     * Returns true only when every step succeeded and the transaction was marked successful; any
     * false return or exception leaves the transaction unmarked, so endTransaction in the finally
     * block rolls back both the row and the certificates.
     */
    public synchronized boolean saveAuthenticator(Boolean isNew, int authenticatorIndex, AuthenticatorRecord authenticator, byte[][] certs) {
        StringBuilder logBuilder = new StringBuilder();
        Logger.debug(logBuilder.insert(0, DbInstaller.decode("")).append(isNew).toString());
        // These columns are shared by both paths, so an update rewrites all of them but leaves
        // aaid, authenticatorIndex and wrapKey as they were.
        ContentValues contentValues = new ContentValues();
        byte[] attestPrivKey = authenticator.getAttestPrivKey();
        contentValues.put(dc.ȒƏˎ͌(-871484315), attestPrivKey);
        Short authenticatorVersion = authenticator.getAuthenticatorVersion();
        contentValues.put(dc.ɍȎʒ̎(1178362447), authenticatorVersion);
        Byte userVerification = authenticator.getUserVerification();
        contentValues.put(dc.ʒ͍̒͏(1981831208), userVerification);
        Integer regCounter = authenticator.getRegCounter();
        contentValues.put(dc.ʒ͍̒͏(1981826952), regCounter);
        Short authenticationAlg = authenticator.getAuthenticationAlg();
        contentValues.put(dc.ɍȎʒ̎(1178365663), authenticationAlg);
        Short keyProtection = authenticator.getKeyProtection();
        contentValues.put(dc._̌ȏ͎ɑ(1312570441), keyProtection);
        Short publicKeyAlg = authenticator.getPublicKeyAlg();
        contentValues.put(dc._̌ȏ͎ɑ(1312570817), publicKeyAlg);
        Short tcDisplay = authenticator.getTcDisplay();
        contentValues.put(dc._̌ȏ͎ɑ(1312570889), tcDisplay);
        Short authenticatorType = authenticator.getAuthenticatorType();
        contentValues.put(dc.ɍȎʒ̎(1178365871), authenticatorType);
        Short matcherProtection = authenticator.getMatcherProtection();
        contentValues.put(dc.ȒƏˎ͌(-871483947), matcherProtection);
        byte[] tcDisplayContentType = authenticator.getTcDisplayContentType();
        contentValues.put(dc.ȒƏˎ͌(-871486259), tcDisplayContentType);
        // The list of PNG characteristics is stored as a single JSON text column rather than as
        // separate rows.
        String tcDisplayPngJson = DJsonParser.toPrettyJson(authenticator.getTcDisplayPNGs());
        contentValues.put(dc._̑ǒʒˏ(-695228866), tcDisplayPngJson);
        // The two attestation flags are stored as integers, 1 for true and 0 for false, so a
        // record with full attestation and no surrogate attestation stores 1 and 0.
        Integer attestFull = !authenticator.isAttestFull() ? 0 : 1;
        contentValues.put(dc.ʒ͍̒͏(1981830952), attestFull);
        Integer attestSurrogate = !authenticator.isAttestSurrogate() ? 0 : 1;
        contentValues.put(dc._̑ǒʒˏ(-695222578), attestSurrogate);

        try {
            // The connection is opened inside the try, so a failure to open reaches the catch
            // blocks; the finally block still calls endTransaction and closeDatabase.
            this.openWritableDatabase();
            // The transaction starts before the insert or update so that the authenticator row and
            // its certificates commit or roll back together.
            this.beginTransaction();
            // Unboxing a null isNew throws here; the exception is caught below and the method
            // returns false after the transaction is ended unmarked.
            if (isNew) {
                byte[] aaid = authenticator.getAaid();
                contentValues.put("aaid", aaid);
                contentValues.put("authenticatorIndex", authenticatorIndex);
                byte[] wrapKey = authenticator.getWrapKey();
                contentValues.put("wrapKey", wrapKey);
                // insertOrThrow raises an SQLException on a constraint violation, such as a
                // duplicate key; that exception is caught below, so the caller sees false either
                // way.
                long rowId = this.database.insertOrThrow(dc.ʒ͍̒͏(1981830984), null, contentValues);
                if (rowId == -1L) {
                    return false;
                }

                // Certificates are written only for full attestation with at least one
                // certificate, so a surrogate record or an empty chain adds no certificate rows. A
                // null certs array with full attestation throws at certs.length and ends in a
                // rollback.
                if (authenticator.isAttestFull() && certs.length > 0 && !this.insertAttestationCerts(this.database, authenticator.getAaid(), certs)) {
                    return false;
                }

                // Marking success must be the last step; an early return before it keeps the
                // transaction unmarked and the insert is undone.
                this.markTransactionSuccessful();
            } else {
                StringBuilder whereBuilder = new StringBuilder();
                // The aaid goes into the where text as hex characters built with the string
                // fragments around it, not as a bound argument, which is why the selection-args
                // array below is null.
                String whereClause = whereBuilder.insert(0, ErrorMessages.decode((Object) "")).append(ByteHelper.byteArrayToHexString(authenticator.getAaid())).append(DbInstaller.decode("")).toString();
                // Zero matched rows means no stored authenticator has this aaid; that is reported
                // as false, and the transaction is rolled back without writing certificates.
                int updateCount = this.database.update(dc.ʒ͍̒͏(1981830984), contentValues, whereClause, (String[])null);
                if (updateCount < 1) {
                    return false;
                }

                // On the update path the old certificate rows for the aaid are deleted and the new
                // chain is inserted. With an empty certs array this step is skipped and the
                // existing certificates stay.
                if (authenticator.isAttestFull() && certs.length > 0 && !this.replaceAttestationCerts(this.database, authenticator.getAaid(), certs)) {
                    return false;
                }

                this.markTransactionSuccessful();
            }

            // Returning from inside the try still runs the finally block, which commits the
            // transaction because it was marked successful on both branches.
            return true;
        } catch (SQLException sqlEx) {
            Logger.error(sqlEx.getMessage());
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        } finally {
            // endTransaction commits only if markTransactionSuccessful ran after beginTransaction;
            // otherwise every write since beginTransaction is discarded.
            this.endTransaction();
            this.closeDatabase();
        }
        return false;
    }

    /**
     * Runs one fixed statement on every connection the helper opens. Because each public method
     * opens a new connection, the statement runs again before each operation.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL(DbInstaller.decode(""));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AuthenticatorTable.createTableSql());
        db.execSQL(AttestationCertTable.createTableSql());
        db.execSQL(UvTokenTable.createTableSql());
        db.execSQL(AuthKeyConfigTable.createTableSql());
        db.execSQL(KeyInfoTable.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(AuthenticatorTable.dropTableSql());
        db.execSQL(AttestationCertTable.dropTableSql());
        db.execSQL(UvTokenTable.dropTableSql());
        db.execSQL(AuthKeyConfigTable.dropTableSql());
        db.execSQL(KeyInfoTable.dropTableSql());
        this.onCreate(db);
    }

    /**
     * Passes a null key through the String overload of getWritableDatabase. Every public method
     * calls this first and pairs it with closeDatabase in its finally block.
     */
    private void openWritableDatabase() {
        this.database = this.getWritableDatabase((String)null);
    }

    /**
     * These three wrappers act on the current connection, so they are valid only between
     * openWritableDatabase and closeDatabase.
     */
    private void beginTransaction() {
        this.database.beginTransaction();
    }

    private void markTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    private void endTransaction() {
        this.database.endTransaction();
    }

    private void closeDatabase() {
        // Only a null reference is skipped; a connection that was already closed is closed again.
        if (this.database != null) {
            Logger.debug(ErrorMessages.decode((Object) ""));
            this.database.close();
        }

    }

    /**
     * Loads every stored authenticator, ordered by the aaid column. Returns an array with one
     * record per row, or null when the table is empty or the query throws, so callers must treat
     * null as "none" rather than expect an empty array.
     */
    public synchronized AuthenticatorRecord[] getAllAuthenticators() {
        Cursor cursor = null;
        AuthenticatorRecord[] authenticators = null;

        try {
            this.openWritableDatabase();
            // Null columns select every column, which the AuthenticatorRecord constructor reads
            // from the cursor's current row.
            cursor = this.database.query("Table_Authenticator", null, null, null, null, null, "aaid");
            int count = cursor.getCount();
            StringBuilder countLogBuilder = new StringBuilder();
            Logger.debug(countLogBuilder.insert(0, DbInstaller.decode("")).append(count).toString());
            if (count > 0) {
                authenticators = new AuthenticatorRecord[count];
                // The loop advances the cursor exactly count times, so for three rows it builds
                // records at positions 0, 1 and 2 and then leaves the cursor past the end.
                cursor.moveToFirst();

                for(int i = 0; i < count; ++i) {
                    authenticators[i] = new AuthenticatorRecord(cursor);
                    StringBuilder itemLogBuilder = new StringBuilder();
                    Logger.error(itemLogBuilder.insert(0, ErrorMessages.decode((Object) "")).append(authenticators[i].getAaid()).toString());
                    cursor.moveToNext();
                }
            } else {
                Logger.error(DbInstaller.decode(""));
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            this.closeDatabase();
        }

        // An exception part-way through the loop leaves a partly filled array, and that array is
        // still returned.
        return authenticators;
    }

    /**
     * Looks up the authenticator stored under one index and returns a record only when exactly one
     * row matches; no match, several matches or any error gives null.
     */
    public synchronized AuthenticatorRecord getAuthenticator(byte authenticatorIndex) {
        StringBuilder logBuilder = new StringBuilder();
        Logger.debug(logBuilder.insert(0, DbInstaller.decode("")).append(authenticatorIndex).toString());
        Cursor cursor = null;
        AuthenticatorRecord authenticator = null;

        try {
            this.openWritableDatabase();
            StringBuilder builder = new StringBuilder();
            // The byte is appended as signed decimal text, so index 5 becomes "5" and a byte of
            // 0xFF becomes "-1".
            String selection = builder.insert(0, ErrorMessages.decode((Object) "")).append(authenticatorIndex).toString();
            String[] selectionArgs = null;
            cursor = this.database.query("Table_Authenticator", null, selection, selectionArgs, null, null, null);
            // A count of two is treated the same as zero: the mismatch is logged and null is
            // returned.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                authenticator = new AuthenticatorRecord(cursor);
            } else {
                builder = new StringBuilder();
                Logger.error(builder.insert(0, DbInstaller.decode("")).append(authenticatorIndex).append(ErrorMessages.decode((Object) "")).toString());
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        } catch (Throwable t) {
            Logger.error(t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            this.closeDatabase();
        }

        return authenticator;
    }

    /**
     * Same lookup as getAuthenticator but keyed on the aaid, which goes into the selection as hex
     * text; exactly one row is needed for a non-null result.
     */
    public synchronized AuthenticatorRecord getAuthenticatorByAaid(byte[] aaid) {
        StringBuilder logBuilder = new StringBuilder();
        Logger.debug(logBuilder.insert(0, ErrorMessages.decode((Object) "")).append(aaid).toString());
        Cursor cursor = null;
        AuthenticatorRecord authenticator = null;

        try {
            this.openWritableDatabase();
            StringBuilder builder = new StringBuilder();
            String selection = builder.insert(0, DbInstaller.decode("")).append(ByteHelper.byteArrayToHexString(aaid)).append(ErrorMessages.decode((Object) "")).toString();
            String[] selectionArgs = null;
            cursor = this.database.query("Table_Authenticator", null, selection, selectionArgs, null, null, null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                authenticator = new AuthenticatorRecord(cursor);
            } else {
                builder = new StringBuilder();
                Logger.error(builder.insert(0, DbInstaller.decode("")).append(aaid).append(ErrorMessages.decode((Object) "")).toString());
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        } catch (Throwable t) {
            Logger.error(t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            this.closeDatabase();
        }

        return authenticator;
    }

    /**
     * Stores a new registration counter for the authenticator with this aaid, outside any
     * transaction. Returns true only if exactly one row changed; a null aaid returns false before
     * any connection is opened.
     */
    public synchronized boolean updateRegCounter(byte[] aaid, int regCounter) {
        StringBuilder builder = new StringBuilder();
        builder = builder.insert(0, DbInstaller.decode(""));
        builder = builder.append(aaid);
        builder = builder.append(ErrorMessages.decode((Object) ""));
        builder = builder.append(regCounter);

        Logger.debug(builder.toString());
        boolean result = false;
        if (aaid == null) {
            return false;
        }
        try {
            this.openWritableDatabase();
            builder = new StringBuilder();
            builder = builder.insert(0, DbInstaller.decode(""));
            builder = builder.append(ByteHelper.byteArrayToHexString(aaid));
            builder = builder.append(ErrorMessages.decode((Object) ""));
            String whereClause = builder.toString();
            ContentValues contentValues = new ContentValues();
            contentValues.put("regCounter", regCounter);
            // update returns the number of rows changed, so no match gives 0 and several matches
            // give more than 1; both make the method return false even though the rows may have
            // been written.
            int updateCount = this.database.update("Table_Authenticator", contentValues, whereClause, (String[])null);
            if (updateCount == 1) {
                result = true;
            }
        } catch (Exception ex) {
            Logger.exception(ex);
            return false;
        } finally {
            this.closeDatabase();
        }

        return result;
    }

    /**
     * Reports whether any auth-key row exists for this aaid and persona. A null or empty value in
     * either argument returns false without opening the database, and a query error also returns
     * false.
     */
    public synchronized boolean existsAuthKeyConfig(byte[] aaid, byte[] personaId) {
        boolean result = false;
        if (ByteHelper.isEmpty(aaid) == false && ByteHelper.isEmpty(personaId) == false) {

            Cursor cursor = null;
            try {
                this.openWritableDatabase();

                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder = selectionBuilder.insert(0, ErrorMessages.decode((Object) ""));
                selectionBuilder = selectionBuilder.append(ByteHelper.byteArrayToHexString(aaid));
                selectionBuilder = selectionBuilder.append(DbInstaller.decode(""));
                selectionBuilder = selectionBuilder.append("personaId");
                selectionBuilder = selectionBuilder.append(ErrorMessages.decode((Object) ""));
                selectionBuilder = selectionBuilder.append(ByteHelper.byteArrayToHexString(personaId));
                selectionBuilder = selectionBuilder.append(DbInstaller.decode(""));

                String selection = selectionBuilder.toString();
                String[] selectionArgs = null;
                cursor = this.database.query("Table_AuthKeyConfig", null, selection, selectionArgs, null, null, null);
                // Any positive count is enough, so duplicate rows for the same pair still give
                // true.
                if(cursor.getCount() > 0) {
                    result = true;
                    cursor.moveToFirst();
                }

            } catch (Exception ex) {
                Logger.error(ex.getMessage());
                result = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                this.closeDatabase();
            }
        }
        Logger.debug(ErrorMessages.decode((Object) "") + aaid + DbInstaller.decode("") + result);

        return result;
    }

    /**
     * Checks a supplied auth key value against the one stored for the aaid and persona pair. It is
     * true only when the query returns a row and that first row's stored value equals the input
     * ignoring case. Empty or null inputs, no row and any exception all give false.
     */
    public synchronized boolean checkAuthKeyValue(byte[] aaid, byte[] personaId, String authKeyValue) {
        StringBuilder logBuilder = new StringBuilder();
        Logger.debug(logBuilder.insert(0, DbInstaller.decode("")).append(authKeyValue).toString());
        boolean result = false;
        if (ByteHelper.isEmpty(aaid) == false && ByteHelper.isEmpty(personaId) == false && StringUtil.isEmpty(authKeyValue) == false) {
            Cursor cursor = null;

            try {
                this.openWritableDatabase();
                StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder = selectionBuilder.insert(0, ErrorMessages.decode((Object) ""));
                selectionBuilder = selectionBuilder.append(ByteHelper.byteArrayToHexString(aaid));
                selectionBuilder = selectionBuilder.append(DbInstaller.decode(""));
                selectionBuilder = selectionBuilder.append("personaId");
                selectionBuilder = selectionBuilder.append(ErrorMessages.decode((Object) ""));
                selectionBuilder = selectionBuilder.append(ByteHelper.byteArrayToHexString(personaId));
                selectionBuilder = selectionBuilder.append(DbInstaller.decode(""));
                selectionBuilder = selectionBuilder.append("authKeyValue");
                // The key value is the one part of this selection passed as a bound argument,
                // matching the single entry in selectionArgs; the aaid and persona are embedded as
                // hex text.
                selectionBuilder = selectionBuilder.append(" = ?");
                String selection = selectionBuilder.toString();
                String[] selectionArgs = new String[] { authKeyValue };
                cursor = this.database.query("Table_AuthKeyConfig", null, selection, selectionArgs, null, null, null);
                if (cursor.getCount() > 0) {
                    result = true;
                    cursor.moveToFirst();
                    // Only the first returned row is compared; when several rows match, the rest
                    // are not looked at.
                    String authKeyValueRead = AuthKeyConfigTable.readAuthKeyValue(cursor);
                    if (authKeyValue.equalsIgnoreCase(authKeyValueRead) == false) {
                        result = false;
                    }
                }
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Adds an auth key value for an aaid and persona in its own transaction. Empty or null inputs
     * return false without touching the database, and the result is true only when the insert
     * returns a row id.
     */
    public synchronized boolean insertAuthKeyConfig(byte[] aaid, byte[] personaId, String authKeyValue) {
        StringBuilder builder = new StringBuilder();
        builder = builder.insert(0, ErrorMessages.decode((Object) ""));
        builder = builder.append(authKeyValue);

        Logger.debug(builder.toString());

        boolean result = false;
        if (ByteHelper.isEmpty(aaid) == false && ByteHelper.isEmpty(personaId) == false && StringUtil.isEmpty(authKeyValue) == false) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("aaid", aaid);
                contentValues.put("personaId", personaId);
                contentValues.put("authKeyValue", authKeyValue);
                this.openWritableDatabase();
                this.beginTransaction();
                String table = "Table_AuthKeyConfig";
                String nullColumnHack = null;
                // With CONFLICT_REPLACE, a row that collides with an existing one on a unique
                // constraint replaces that row instead of failing. Without such a constraint,
                // repeated calls add further rows.
                long rowId = this.database.insertWithOnConflict(table, nullColumnHack, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                if (rowId > -1L) {
                    result = true;
                    this.markTransactionSuccessful();
                }
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            } finally {
                this.endTransaction();
                this.closeDatabase();
            }
        }

        return result;
    }

    /**
     * Overwrites the stored key value for the aaid and persona pair without a transaction; it is
     * true when at least one row changed and false for empty inputs, no matching row or an error.
     */
    public synchronized boolean updateAuthKeyConfig(byte[] aaid, byte[] personaId, String authKeyValue) {
        StringBuilder builder = new StringBuilder();
        builder = builder.insert(0, ErrorMessages.decode((Object) ""));
        builder = builder.append(authKeyValue);

        Logger.debug(builder.toString());

        boolean result = false;


        if (ByteHelper.isEmpty(aaid) == false && ByteHelper.isEmpty(personaId) == false && StringUtil.isEmpty(authKeyValue) == false) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("authKeyValue", authKeyValue);

                this.openWritableDatabase();

                builder = new StringBuilder();
                builder = builder.insert(0, DbInstaller.decode(""));
                builder = builder.append(ByteHelper.byteArrayToHexString(aaid));
                builder = builder.append(ErrorMessages.decode((Object) ""));
                builder = builder.append("personaId");
                builder = builder.append(DbInstaller.decode(""));
                builder = builder.append(ByteHelper.byteArrayToHexString(personaId));
                builder = builder.append(ErrorMessages.decode((Object) ""));

                String whereClause = builder.toString();

                String table = "Table_AuthKeyConfig";
                // CONFLICT_ABORT makes a constraint violation throw, and the catch turns it into
                // false; the update itself touches only the authKeyValue column.
                int rowCount = this.database.updateWithOnConflict(table, contentValues, whereClause, (String[])null, SQLiteDatabase.CONFLICT_ABORT);
                if (rowCount > 0) {
                    result = true;
                }
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            } finally {
                this.closeDatabase();
            }
        }

        return result;
    }

    /**
     * Removes the auth-key rows for one aaid and persona inside a transaction that is committed
     * when the delete returns a count. Empty or null inputs return false without opening the
     * database.
     */
    public synchronized boolean deleteAuthKeyConfig(byte[] aaid, byte[] personaId) {
        StringBuilder builder = new StringBuilder();
        builder = builder.insert(0, ErrorMessages.decode((Object) ""));
        builder.append(personaId);


        Logger.debug(builder.toString());

        boolean result = false;

        if (ByteHelper.isEmpty(aaid) == false && ByteHelper.isEmpty(personaId) == false) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("aaid", aaid);
                contentValues.put("personaId", personaId);

                builder = new StringBuilder();
                builder = builder.insert(0, DbInstaller.decode(""));
                builder = builder.append(ByteHelper.byteArrayToHexString(aaid));
                builder = builder.append(ErrorMessages.decode((Object) ""));
                builder = builder.append("personaId");
                builder = builder.append(DbInstaller.decode(""));
                builder = builder.append(ByteHelper.byteArrayToHexString(personaId));
                builder = builder.append(ErrorMessages.decode((Object) ""));

                String whereClause = builder.toString();

                this.openWritableDatabase();
                this.beginTransaction();

                // The where text combines the hex forms of both identifiers, so rows for the same
                // aaid with another persona are kept.
                int rowCount = this.database.delete("Table_AuthKeyConfig", whereClause, (String[])null);
                if (rowCount > -1) {
                    result = true;
                    this.markTransactionSuccessful();
                }
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            } finally {
                this.endTransaction();
                this.closeDatabase();
            }
        }

        return result;
    }

    /**
     * Saves one user-verification token row in its own transaction; a null record returns false
     * and nothing is opened.
     */
    public synchronized boolean insertUvToken(UvTokenRecord record) {
        boolean result = false;
        if (record != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("aaid", record.getAaid());
            contentValues.put("personaId", record.getPersonaId());
            contentValues.put("tokenLifetime", record.getTokenLifetime());
            contentValues.put("tokenCreateTime", record.getTokenCreateTime());
            contentValues.put("uvTokenValue", record.getUvTokenValue());
            // The verified flag is put as a Boolean, so the column receives it as an integer, 1
            // for true and 0 for false.
            contentValues.put("userVerify", record.isUserVerified());
            try {
                this.openWritableDatabase();
                this.beginTransaction();
                String table = "Table_AuthUVToken";
                String nullColumnHack = null;
                // Replace-on-conflict lets a new token take the place of one that collides on a
                // unique constraint of the token table.
                long rowId = this.database.insertWithOnConflict(table, nullColumnHack, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                if (rowId > -1L) {
                    result = true;
                    this.markTransactionSuccessful();
                }
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            } finally {
                this.endTransaction();
                this.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Returns the token stored for an aaid and persona, built from the single matching row. Zero
     * or several matches, or an exception, give null.
     */
    public synchronized UvTokenRecord getUvToken(byte[] aaid, byte[] personaId) {
        UvTokenRecord record = null;
        net.sqlcipher.Cursor cursor = null;

        try {
            this.openWritableDatabase();
            StringBuilder builder = new StringBuilder();
            builder = builder.insert(0, ErrorMessages.decode((Object) ""));
            builder = builder.append(ByteHelper.byteArrayToHexString(aaid));
            builder = builder.append(DbInstaller.decode(""));
            builder = builder.append("personaId");
            builder = builder.append(ErrorMessages.decode((Object) ""));
            builder = builder.append(ByteHelper.byteArrayToHexString(personaId));
            builder = builder.append(DbInstaller.decode(""));
            String selection = builder.toString();
            String[] selectionArgs = null;
            cursor = this.database.query("Table_AuthUVToken", null, selection, selectionArgs, null, null, null);
            int count = cursor.getCount();
            if (count == 1) {
                cursor.moveToFirst();
                record = new UvTokenRecord(cursor);
            } else {
                Logger.error(ErrorMessages.decode((Object) ""));
            }
        } catch (Exception ex) {
            Logger.exception(ex);
            record = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.closeDatabase();
        }
        return record;
    }

    /**
     * Finds a token by aaid and the token bytes themselves rather than by persona; as with
     * getUvToken, only an exact single match yields a record.
     */
    public synchronized UvTokenRecord getUvTokenByValue(byte[] aaid, byte[] uvTokenValue) {
        UvTokenRecord record = null;
        net.sqlcipher.Cursor cursor = null;
        try {
            this.openWritableDatabase();
            StringBuilder builder = new StringBuilder();
            builder = builder.insert(0, ErrorMessages.decode((Object) ""));
            builder = builder.append(ByteHelper.byteArrayToHexString(aaid));
            builder = builder.append(DbInstaller.decode(""));
            builder = builder.append("uvTokenValue");
            builder = builder.append(ErrorMessages.decode((Object) ""));
            builder = builder.append(ByteHelper.byteArrayToHexString(uvTokenValue));
            builder = builder.append(DbInstaller.decode(""));
            String selection = builder.toString();
            String[] selectionArgs = null;
            cursor = this.database.query("Table_AuthUVToken", null, selection, selectionArgs, null, null, null);
            int count = cursor.getCount();
            if (count == 1) {
                cursor.moveToFirst();
                record = new UvTokenRecord(cursor);
            } else {
                Logger.error(ErrorMessages.decode((Object) ""));
            }
        } catch (Exception ex) {
            Logger.exception(ex);
            record = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.closeDatabase();
        }

        return record;
    }

    /**
     * True when at least one key-info row has this aaid and key id, both matched as hex text; no
     * row or any exception gives false.
     */
    public synchronized boolean hasKeyInfo(byte[] aaid, byte[] keyId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            this.openWritableDatabase();
            String hexAaid = ByteHelper.byteArrayToHexString(aaid);
            String hexKeyId = ByteHelper.byteArrayToHexString(keyId);
            StringBuilder builder = new StringBuilder();
            builder = builder.insert(0, DbInstaller.decode(""));
            builder = builder.append(hexAaid);
            builder = builder.append(ErrorMessages.decode((Object) ""));
            builder = builder.append("keyId");
            builder = builder.append(DbInstaller.decode(""));
            builder = builder.append(hexKeyId);
            builder = builder.append(ErrorMessages.decode((Object) ""));
            String selection = builder.toString();
            String[] selectionArgs = null;
            cursor = this.database.query("Table_KeyInfo", null, selection, selectionArgs, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                result = true;
            }
        } catch (Exception ex) {
            Logger.exception(ex);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.closeDatabase();
        }

        return result;
    }

    /**
     * Adds one key-info row with its sign counter starting at 0. The aaid, access token and key id
     * must be non-null or false is returned without a connection; personaId is not checked and is
     * stored as given.
     */
    public synchronized boolean insertKeyInfo(byte[] aaid, byte[] personaId, byte[] khAccessToken, byte[] keyId) {
        StringBuilder builder = new StringBuilder();
        builder = builder.insert(0, ErrorMessages.decode((Object) ""));
        builder = builder.append(aaid);

        Logger.debug(builder.toString());
        boolean result = false;
        if (aaid != null && khAccessToken != null && keyId != null) {
            try {
                this.openWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("aaid", aaid);
                contentValues.put("personaId", personaId);
                contentValues.put("khAccessToken", khAccessToken);
                contentValues.put("keyId", keyId);
                // New keys start counting from 0; updateSignCounter later overwrites this value.
                contentValues.put("signCounter", 0);
                String table = "Table_KeyInfo";
                String nullColumnHack = null;
                // insertOrThrow turns constraint violations into exceptions, so a duplicate key
                // raises one; it is caught below and reported as false.
                long rowId = this.database.insertOrThrow(table, nullColumnHack, contentValues);
                if (rowId != -1L) {
                    result = true;
                }
            } catch (Exception ex) {
                Logger.exception(ex);
                return false;
            } finally {
                this.closeDatabase();
            }
        }
        return result;
    }

    /**
     * Returns the stored sign counter for an aaid and key id, taken from the first matching row.
     */
    public synchronized int getSignCounter(byte[] aaid, byte[] keyId) {
        // -1 is the result for no matching row and for any exception, so callers cannot tell those
        // two cases apart from the value.
        int result = -1;
        Cursor cursor = null;
        try {
            this.openWritableDatabase();
            String hexAaid = ByteHelper.byteArrayToHexString(aaid);
            String hexKeyId = ByteHelper.byteArrayToHexString(keyId);
            StringBuilder builder = new StringBuilder();
            builder = builder.insert(0, ErrorMessages.decode((Object) ""));
            builder = builder.append(hexAaid);
            builder = builder.append(DbInstaller.decode(""));
            builder = builder.append("keyId");
            builder = builder.append(ErrorMessages.decode((Object) ""));
            builder = builder.append(hexKeyId);
            builder = builder.append(DbInstaller.decode(""));
            String selection = builder.toString();
            String[] selectionArgs = null;
            cursor = this.database.query("Table_KeyInfo", null, selection, selectionArgs, null, null, null);
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = KeyInfoTable.readSignCounter(cursor);
            }
        } catch (Exception ex) {
            Logger.exception(ex);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.closeDatabase();
        }
        return result;
    }

    /**
     * Returns the stored access token for one key, read from the single row matching aaid and key
     * id; a null in either argument is logged and returns null without opening the database, and
     * zero or several matches also return null.
     */
    public synchronized byte[] getKhAccessToken(byte[] aaid, byte[] keyId) {
        byte[] khAccessToken = null;
        net.sqlcipher.Cursor cursor = null;
        if (aaid == null) {
            Logger.info(DbInstaller.decode(""));
        } else if (keyId == null) {
            Logger.info(ErrorMessages.decode((Object) ""));
        } else {
            try {
                this.openWritableDatabase();
                String hexAaid = ByteHelper.byteArrayToHexString(aaid);
                String hexKeyId = ByteHelper.byteArrayToHexString(keyId);

                StringBuilder builder = new StringBuilder();
                builder = builder.insert(0, DbInstaller.decode(""));
                builder = builder.append(hexAaid);
                builder = builder.append(ErrorMessages.decode((Object) ""));
                builder = builder.append("keyId");
                builder = builder.append(DbInstaller.decode(""));
                builder = builder.append(hexKeyId);
                builder = builder.append(ErrorMessages.decode((Object) ""));
                String selection = builder.toString();
                String[] selectionArgs = null;
                cursor = this.database.query("Table_KeyInfo", null, selection, selectionArgs, null, null, null);
                int count = cursor.getCount();
                // Exactly one row is required, so duplicate key rows make the lookup fail rather
                // than pick one.
                if (count == 1) {
                    cursor.moveToFirst();
                    khAccessToken = KeyInfoTable.readKhAccessToken(cursor);
                } else {
                    builder = new StringBuilder();
                    builder = builder.insert(0, DbInstaller.decode(""));
                    builder = builder.append(ByteHelper.byteArrayToHexString(aaid));
                    builder = builder.append(ErrorMessages.decode((Object) ""));
                    builder = builder.append(ByteHelper.byteArrayToHexString(keyId));
                    builder = builder.append(DbInstaller.decode(""));
                    Logger.error(builder.toString());
                }
            } catch (Exception ex) {
                Logger.exception(ex);
                khAccessToken = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                this.closeDatabase();
            }
        }
        return khAccessToken;
    }

    /**
     * Writes a new sign counter for the key matched by aaid and key id, outside any transaction; a
     * null aaid returns false before a connection is opened.
     */
    public synchronized boolean updateSignCounter(byte[] aaid, byte[] keyId, int signCounter) {
        StringBuilder builder = new StringBuilder();
        builder = builder.insert(0, DbInstaller.decode(""));
        builder = builder.append(aaid);
        builder = builder.append(ErrorMessages.decode((Object) ""));
        builder = builder.append(keyId);
        builder = builder.append(DbInstaller.decode(""));
        builder = builder.append(signCounter);

        Logger.debug(builder.toString());
        boolean result = false;
        if (aaid == null) {
            return false;
        } else {
            try {
                this.openWritableDatabase();
                String hexAaid = ByteHelper.byteArrayToHexString(aaid);
                String hexKeyId = ByteHelper.byteArrayToHexString(keyId);
                builder = new StringBuilder();
                builder = builder.insert(0, ErrorMessages.decode((Object) ""));
                builder = builder.append(hexAaid);
                builder = builder.append(DbInstaller.decode(""));
                builder = builder.append("keyId");
                builder = builder.append(ErrorMessages.decode((Object) ""));
                builder = builder.append(hexKeyId);
                builder = builder.append(DbInstaller.decode(""));
                String whereClause = builder.toString();
                ContentValues contentValues = new ContentValues();
                contentValues.put("signCounter", signCounter);
                String table = "Table_KeyInfo";
                int updateCount = this.database.update(table, contentValues, whereClause, (String[])null);
                // true only if exactly one row changed; with no matching key the update changes
                // nothing and false is returned.
                if (updateCount == 1) {
                    result = true;
                }
            } catch (Exception ex) {
                Logger.exception(ex);
                return false;
            } finally {
                this.closeDatabase();
            }
        }

        return result;
    }

    /**
     * Deletes the key-info rows for an aaid and key id. Null in either argument is logged and
     * gives false. Otherwise the result is true whenever the delete does not throw, even if no row
     * matched.
     */
    public synchronized boolean deleteKeyInfo(byte[] aaid, byte[] keyId) {
        if (aaid == null) {
            Logger.info(ErrorMessages.decode((Object) ""));
        } else if (keyId == null) {
            Logger.info(DbInstaller.decode(""));
        } else {
            try {
                this.openWritableDatabase();
                String hexAaid = ByteHelper.byteArrayToHexString(aaid);
                StringBuilder builder = new StringBuilder();
                builder = builder.insert(0, ErrorMessages.decode((Object) ""));
                builder = builder.append(hexAaid);
                builder = builder.append(DbInstaller.decode(""));
                builder = builder.append("keyId");
                builder = builder.append(ErrorMessages.decode((Object) ""));
                builder = builder.append(ByteHelper.byteArrayToHexString(keyId));
                builder = builder.append(DbInstaller.decode(""));
                String whereClause = builder.toString();
                String table = "Table_KeyInfo";
                // The deleted-row count is ignored, so the result reports only that the statement
                // ran.
                this.database.delete(table, whereClause, (String[])null);
            } catch (Exception ex) {
                Logger.exception(ex);
                return false;
            } finally {
                this.closeDatabase();
            }
            return true;
        }
        return false;
    }

    /**
     * Deletes a persona's rows under one aaid from the key-info, token and auth-key tables, in
     * that order, on one connection; authenticator and certificate rows are left in place.
     */
    public synchronized boolean deleteByAaidAndPersonaId(byte[] aaid, byte[] personaId) {
        try {
            // The connection is opened before the null check, so a null argument still opens and
            // then closes the database before false is returned.
            this.openWritableDatabase();
            if (aaid == null || personaId == null) {
                return false;
            }
            String hexAaid = ByteHelper.byteArrayToHexString(aaid);
            String aaidSelection = DbInstaller.decode("") + hexAaid + ErrorMessages.decode((Object) "");
            String hexPersonaId = ByteHelper.byteArrayToHexString(personaId);
            String personaIdSelection = DbInstaller.decode("") + hexPersonaId + ErrorMessages.decode((Object) "");
            String selectionBase = "personaId";
            StringBuilder deleteClauseBuilder = new StringBuilder();
            deleteClauseBuilder = deleteClauseBuilder.insert(0, selectionBase);
            deleteClauseBuilder = deleteClauseBuilder.append(aaidSelection);
            deleteClauseBuilder = deleteClauseBuilder.append(DbInstaller.decode(""));
            deleteClauseBuilder = deleteClauseBuilder.append("aaid");
            deleteClauseBuilder = deleteClauseBuilder.append(personaIdSelection);

            String deleteWhereClause = deleteClauseBuilder.toString();
            // No transaction is opened here, so deletes already done stay done if a later one
            // throws, and the method then returns false.
            int rowCount = this.database.delete("Table_KeyInfo", deleteWhereClause, null);
            Logger.debug(ErrorMessages.decode((Object) "") + rowCount);
            deleteClauseBuilder = new StringBuilder();
            deleteClauseBuilder = deleteClauseBuilder.insert(0, selectionBase);
            deleteClauseBuilder = deleteClauseBuilder.append(aaidSelection);
            deleteClauseBuilder = deleteClauseBuilder.append(DbInstaller.decode(""));
            deleteClauseBuilder = deleteClauseBuilder.append("aaid");
            deleteClauseBuilder = deleteClauseBuilder.append(personaIdSelection);

            deleteWhereClause = deleteClauseBuilder.toString();
            rowCount = this.database.delete("Table_AuthUVToken", deleteWhereClause, null);
            Logger.debug(ErrorMessages.decode((Object) "") + rowCount);

            deleteClauseBuilder = new StringBuilder();
            deleteClauseBuilder = deleteClauseBuilder.insert(0, selectionBase);
            deleteClauseBuilder = deleteClauseBuilder.append(aaidSelection);
            deleteClauseBuilder = deleteClauseBuilder.append(DbInstaller.decode(""));
            deleteClauseBuilder = deleteClauseBuilder.append("aaid");
            deleteClauseBuilder = deleteClauseBuilder.append(personaIdSelection);

            deleteWhereClause = deleteClauseBuilder.toString();
            rowCount = this.database.delete("Table_AuthKeyConfig", deleteWhereClause, null);
            Logger.debug(ErrorMessages.decode((Object) "") + rowCount);
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
            return false;
        } finally {
            this.closeDatabase();
        }

        return true;
    }

    /**
     * Deletes every row for this persona from the key-info, token and auth-key tables, across all
     * aaids, without a transaction. A null persona returns false, and any exception returns false
     * after the earlier deletes have taken effect.
     */
    public synchronized boolean deleteByPersonaId(byte[] personaId) {
        try {
            this.openWritableDatabase();
            if (personaId == null) {
                return false;
            }
            String hexPersonaId = ByteHelper.byteArrayToHexString(personaId);
            String personaIdSelection = DbInstaller.decode("") + hexPersonaId + ErrorMessages.decode((Object) "");
            StringBuilder deleteClauseBuilder = new StringBuilder();
            deleteClauseBuilder = deleteClauseBuilder.insert(0, "personaId");
            deleteClauseBuilder = deleteClauseBuilder.append(personaIdSelection);
            String deleteWhereClause = deleteClauseBuilder.toString();

            // The same where text is rebuilt for each table because all three tables are matched
            // on the persona column.
            int rowCount = this.database.delete("Table_KeyInfo", deleteWhereClause, null);
            Logger.debug(DbInstaller.decode("") + rowCount);

            deleteClauseBuilder = new StringBuilder();
            deleteClauseBuilder = deleteClauseBuilder.insert(0, "personaId");
            deleteClauseBuilder = deleteClauseBuilder.append(personaIdSelection);
            deleteWhereClause = deleteClauseBuilder.toString();
            rowCount = this.database.delete("Table_AuthUVToken", deleteWhereClause, null);
            Logger.debug(ErrorMessages.decode((Object) "") + rowCount);

            deleteClauseBuilder = new StringBuilder();
            deleteClauseBuilder = deleteClauseBuilder.insert(0, "personaId");
            deleteClauseBuilder = deleteClauseBuilder.append(personaIdSelection);
            deleteWhereClause = deleteClauseBuilder.toString();
            rowCount = this.database.delete("Table_AuthKeyConfig", deleteWhereClause, null);
            Logger.debug(DbInstaller.decode("") + rowCount);
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
            return false;
        } finally {
            this.closeDatabase();
        }

        return true;
    }

    /**
     * Empties the key-info, token and auth-key tables with null where clauses, which delete every
     * row, but keeps the authenticator and attestation-certificate tables. Any exception returns
     * false, and deletes finished before it stay in effect.
     */
    public synchronized boolean deleteAll() {
        try {
            this.openWritableDatabase();
            int rowCount = this.database.delete("Table_KeyInfo", (String)null, (String[])null);
            Logger.debug(ErrorMessages.decode((Object) "") + rowCount);
            rowCount = this.database.delete("Table_AuthUVToken", (String)null, (String[])null);
            Logger.debug(DbInstaller.decode("") + rowCount);
            rowCount = this.database.delete("Table_AuthKeyConfig", (String)null, (String[])null);
            Logger.debug(ErrorMessages.decode((Object) "") + rowCount);
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
            return false;
        } finally {
            this.closeDatabase();
        }

        return true;
    }

    /**
     * Inserts each certificate as its own row tied to the aaid, using the connection passed in so
     * the rows join the caller's open transaction. Java monitors are re-entrant, so calling this
     * synchronized method from saveAuthenticator, which already holds the lock, does not block.
     */
    private synchronized boolean insertAttestationCerts(SQLiteDatabase db, byte[] aaid, byte[][] certs) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder = logBuilder.insert(0, DbInstaller.decode(""));
        logBuilder = logBuilder.append(aaid);
        Logger.debug(logBuilder.toString());
        if (certs == null) {
            return false;
        } else {
            try {
                // Certificates are inserted in array order, so the first element goes in first; a
                // failure on any element returns false at once, and the caller's rollback also
                // removes the ones already inserted.
                for(int i = 0; i < certs.length; ++i) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("aaid", aaid);
                    contentValues.put("cert", certs[i]);
                    String table = "Table_AttestationCert";
                    String nullColumnHack = null;
                    long rowId = db.insertOrThrow(table, nullColumnHack, contentValues);
                    // insertOrThrow reports failure by throwing, so the exception handlers below
                    // are the usual route to false here.
                    if (rowId == -1L) {
                        return false;
                    }
                }
                return true;
            } catch (SQLException sqlEx) {
                Logger.error(sqlEx.getMessage());
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }

            return false;
        }
    }

    /**
     * Replaces an aaid's certificate chain inside the caller's transaction by deleting all
     * existing certificate rows for that aaid and then inserting the new array through
     * insertAttestationCerts.
     */
    private synchronized boolean replaceAttestationCerts(SQLiteDatabase db, byte[] aaid, byte[][] certs) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder = logBuilder.insert(0, DbInstaller.decode(""));
        logBuilder = logBuilder.append(aaid);
        Logger.debug(logBuilder.toString());
        if (certs == null) {
            return false;
        } else {
            try {
                // Every certificate row of this aaid is removed before the new ones are written,
                // so a new chain that is shorter than the old one leaves no stale rows.
                int deleteCount = db.delete("Table_AttestationCert", ErrorMessages.decode((Object) "") + ByteHelper.byteArrayToHexString(aaid) + DbInstaller.decode(""), (String[])null);
                if (deleteCount == -1) {
                    return false;
                }
                // A failure here leaves the delete uncommitted as well, because the caller rolls
                // back the whole transaction when false comes back.
                return this.insertAttestationCerts(db, aaid, certs);
            } catch (SQLException sqlEx) {
                Logger.error(sqlEx.getMessage());
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }

            return false;
        }
    }

    /**
     * Loads an aaid's certificate chain ordered by the seq column. Returns one byte array per row,
     * or null for a null aaid, no stored certificates or a query error.
     */
    public synchronized byte[][] getAttestationCerts(byte[] aaid) {
        byte[][] certs = null;
        net.sqlcipher.Cursor cursor = null;
        if (aaid == null) {
            Logger.error(DbInstaller.decode(""));
        } else {
            try {
                this.openWritableDatabase();
                StringBuilder builder = new StringBuilder();
                builder = builder.insert(0, ErrorMessages.decode((Object) ""));
                builder = builder.append(ByteHelper.byteArrayToHexString(aaid));
                builder = builder.append(DbInstaller.decode(""));
                String selection = builder.toString();
                String[] selectionArgs = null;
                cursor = this.database.query("Table_AttestationCert", null, selection, selectionArgs, null, null, "seq");
                int count = cursor.getCount();
                // The array is sized from the row count before reading, so two stored certificates
                // give a two-element array filled by readCert at each cursor position.
                if (count > 0) {
                    certs = new byte[count][];
                    cursor.moveToFirst();

                    for(int i = 0; i < count; ++i) {
                        byte[] cert = AttestationCertTable.readCert(cursor);
                        certs[i] = cert;
                        cursor.moveToNext();
                    }
                } else {
                    builder = new StringBuilder();
                    Logger.error(builder.insert(0, ErrorMessages.decode((Object) "")).append(ByteHelper.byteArrayToHexString(aaid)).append(DbInstaller.decode("")).toString());
                }
            } catch (Exception ex) {
                Logger.exception(ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.closeDatabase();
            }
        }
        // An exception during the loop leaves later slots of the array null, and that partly
        // filled array is returned.
        return certs;
    }
}
