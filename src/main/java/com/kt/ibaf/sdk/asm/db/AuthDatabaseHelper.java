/*
 * Keeps the SDK's authenticator metadata, a one-row config table and the per-key registration
 * records in a SQLCipher database behind one shared helper. Every public accessor follows the same
 * cycle: open a writable handle into the shared database field, build a where clause by joining
 * decoded text fragments with the caller's values, run one query, insert, update or delete,
 * convert rows through the record classes or table helpers, then close the handle in a finally
 * block. Failures are logged and turned into false, null, 0 or an empty map, and are never
 * rethrown. Callers therefore never see an exception from these methods.
 */
package com.kt.ibaf.sdk.asm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.asm.uaf.protocol.Version;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.rp.api.KTFidoSdk;
import com.xshield.dc;

import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Singleton open-helper whose methods each open and close the connection themselves, so callers
 * hold no handle between calls.
 */
public class AuthDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Handle reassigned by every open, shared by all methods and by the transaction wrappers;
	 * after closeDatabase it still points at the closed handle.
	 */
	private SQLiteDatabase database = null;
	/**
	 * Created lazily under the class lock in getInstance and never reset, so the first Context
	 * passed in is the one kept.
	 */
	private static AuthDatabaseHelper instance = null;


	/**
	 * Raising this value makes the base helper call onUpgrade on an existing file, which drops and
	 * recreates every table, so stored registrations do not survive the change.
	 */
	private final static int DATABASE_VERSION = 2018061100;
	/**
	 * The synchronized block makes concurrent first calls build only one helper; later calls
	 * ignore ctx and return the existing object.
	 */
	public static AuthDatabaseHelper getInstance(Context ctx) {
		synchronized (AuthDatabaseHelper.class) {
			if (instance == null) {
				instance = new AuthDatabaseHelper(ctx);
				Logger.debug(AsmStrings.decodeString(""));
			}
		}

		return instance;
	}
	
	private static final String EMPTY_STRING = "";
	private AuthDatabaseHelper(Context ctx) {		
		// The base constructor only records the name and version; nothing is opened until
		// getWritableDatabase runs.
		super(ctx, dc.ʎ̏͌ʓ(-448322414), null, DATABASE_VERSION);
		// SQLCipher's native libraries must be loaded before the first open, and every open
		// happens after construction, so loading here covers all later calls.
		SQLiteDatabase.loadLibs(ctx);
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

		// Runs one extra statement on each open, after the base class has done its own open work,
		// so it applies to new and upgraded databases alike.
		db.execSQL(KTFidoSdk.decodeString(""));
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once when the file has no tables: the statement from AuthenticatorInfoCursor comes
		// first, then the register, schema and tag tables are created.
		db.execSQL(AuthenticatorInfoCursor.defaultAssertionScheme());		
		db.execSQL(RegisterInfoTable.getCreateTableQuery());
		db.execSQL(SchemaTable.getCreateTableQuery());
		db.execSQL(AsmDbTags.getCreateTableQuery());
		String query = AsmDbTags.getInitQuery();
		// When the init query is empty, no further statement runs and only an error is logged. The
		// config readers below then find a row count other than one and fall back to their
		// defaults.
		if(StringUtil.isEmpty(query) == false)
		{
			db.execSQL(query);
		}
		else 
		{
			Logger.error(KTFidoSdk.decodeString(""));
		}


	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the AuthenticatorInfoCursor statement and the three drop queries, then rebuilds
		// through onCreate; the version numbers are not consulted, so any upgrade path wipes the
		// data.
		db.execSQL(AuthenticatorInfoCursor.defaultAttestationType());		
		db.execSQL(RegisterInfoTable.getDropTableQuery());
		db.execSQL(SchemaTable.getDropTableQuery());
		db.execSQL(AsmDbTags.getDropTableQuery());
		onCreate(db);
	}
	
	private void openWritableDatabase() {
		// The cast picks SQLCipher's String-password overload of getWritableDatabase.
		database = getWritableDatabase((String) null);
	}
	
	/**
	 * The three transaction wrappers act on whatever handle the field last held, so they need an
	 * earlier open and do nothing to keep it open across the accessors, which close it on exit.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}
	
	public void markTransactionSuccessful() {
		database.setTransactionSuccessful();
	}
	
	public void endTransaction() {
		database.endTransaction();
	}
	
	/**
	 * The null check covers a call before any open has ever assigned the field.
	 */
	private void closeDatabase() {
		if(database != null) {
			database.close();
		}
	}
	
	/*
	 * Authenticator Info related...
	 */
	public boolean insertAuthenticatorInfo(int authIndex, AsmAuthenticatorRecord record) {		
		Logger.info(new StringBuilder().insert(0, AsmStrings.decodeString(dc.ɍȎʒ̎(1178369047))).append(record.getAaid()).append(KTFidoSdk.decodeString("")).append(record.getMetaVersion()).toString());
		
		// Copies every field of the record into one ContentValues row; booleans become 1 or 0, and
		// boxed Long or Short values pass through as given, including null.
		ContentValues vals = new ContentValues();
		
		String AAID = record.getAaid();
        vals.put(dc.ɍȎʒ̎(1178368079), AAID);
        
        // The caller-chosen index is stored with the row; getAuthenticatorInfo later selects by
        // this value.
        int authIdx = authIndex;
        vals.put(dc.ɍȎʒ̎(1178369207), authIdx);
        
        String asmVersions = record.getAsmVersions();
        vals.put(dc.ǌ̒ʑǎ(-963550500), asmVersions);
                
        int isUserEnrolled = record.isUserEnrolled() ? 1 : 0;
        vals.put(dc.Ȕ̓ɔ͔(-944241845), isUserEnrolled);
        
        int isSecondFactorOnly = record.isSecondFactorOnly() ? 1 : 0;
        vals.put(dc._̑ǒʒˏ(-695230002), isSecondFactorOnly);
        
        int hasSettings = record.hasSettings() ? 1 : 0;
        vals.put(dc.ɍȎʒ̎(1178366535), hasSettings);
        
		Long userVerification = record.getUserVerification();
		vals.put(dc.ʒ͍̒͏(1981826952), userVerification);
		
		String attestationTypes = record.getAttestationTypes();
		vals.put(dc.ɍȎʒ̎(1178366967), attestationTypes);
		
		String assertionScheme = record.getAssertionScheme();
		vals.put(dc.ʒ͍̒͏(1981826096), assertionScheme);

		String title = record.getTitle();
		vals.put(dc.ȒƏˎ͌(-871487163), title);
		
		Short matcherProtection = record.getMatcherProtection();
        vals.put(dc._̑ǒʒˏ(-695229794), matcherProtection);
		
		String description = record.getDescription();
        vals.put(dc.ʒ͍̒͏(1981825720), description);
		
		Short keyProtection = record.getKeyProtection();
		vals.put(dc._̌ȏ͎ɑ(1312570441), keyProtection);
        		
		Short authenticationAlgorithm = record.getAuthenticationAlgorithm();
		vals.put(dc._̌ȏ͎ɑ(1312570817), authenticationAlgorithm);
		
		Long attachmentHint = record.getAttachmentHint();
		vals.put(dc.ʒ͍̒͏(1981825816), attachmentHint);

		int isRoamingAuthenticator = record.isRoamingAuthenticator() ? 1 : 0;
		vals.put(dc.ʎ̏͌ʓ(-448319494), isRoamingAuthenticator);
		
		Short tcDisplay = record.getTcDisplay();
	    vals.put(dc._̌ȏ͎ɑ(1312570889), tcDisplay);
	    
	    String tcDisplayContentType = record.getTransactionContentType();
        vals.put(dc.ȒƏˎ͌(-871486259), tcDisplayContentType);
        
        String tcDisplayPNGCharacteristics = record.getTcDisplayPNGCharacteristics();
        vals.put(dc._̑ǒʒˏ(-695228866), tcDisplayPNGCharacteristics);
		
        String icon = record.getIcon();
        vals.put(dc.ʒ͍̒͏(1981832936), icon);
        
        String supportedExtensionIDs = record.getSupportedExtensionIDs();
        vals.put(dc.ʒ͍̒͏(1981832816), supportedExtensionIDs);
        // Written under a literal key, unlike the other columns; updateAuthenticatorInfo writes
        // metaVersion under a key from dc instead.
        vals.put("metaVersion", record.getMetaVersion());


		// insertOrThrow reports failures such as constraint violations as exceptions, so the catch
		// returns false and the finally still closes the handle.
		try {
			openWritableDatabase();
			long rowid = database.insertOrThrow("Table_ASMAuthenticatorInfo", null, vals);

			if (rowid == -1) {
				return false;
			} else {
				Logger.info(AsmStrings.decodeString(""));
			}

		} catch (Exception e) {
			Logger.error(e.getMessage());
			return false;
		} finally {
			closeDatabase();
		}

		return true;
	}

	/**
	 * Rewrites the descriptive columns of the row chosen by the record's AAID. The user-enrolled
	 * flag, authenticator index and AAID are not written, so they keep their stored values.
	 */
	public boolean updateAuthenticatorInfo(AsmAuthenticatorRecord record) {
		Logger.info(new StringBuilder().insert(0, KTFidoSdk.decodeString("")).append(record.getAaid()).append(AsmStrings.decodeString("")).append(record.getMetaVersion()).toString());

		ContentValues vals = new ContentValues();

		// The key that insert fills from record.getAsmVersions() receives the JSON of a freshly
		// built Version here, so the record's own value is not used on update.
		Version version = new Version();
		String strVersion = version.toJson();
        vals.put(dc.ǌ̒ʑǎ(-963550500), strVersion);

		int isSecondFactorOnly = record.isSecondFactorOnly() ? 1 : 0;
        vals.put(dc._̑ǒʒˏ(-695230002), isSecondFactorOnly);
		
		int hasSettings = record.hasSettings() ? 1 : 0;
        vals.put(dc.ɍȎʒ̎(1178366535), hasSettings);
        
		Long userVerification = record.getUserVerification();
		vals.put(dc.ʒ͍̒͏(1981826952), userVerification);
		
		String attestationTypes = record.getAttestationTypes();
		vals.put(dc.ɍȎʒ̎(1178366967), attestationTypes);
		
		String assertionScheme = record.getAssertionScheme();
		vals.put(dc.ʒ͍̒͏(1981826096), assertionScheme);

		String title = record.getTitle();
		vals.put(dc.ȒƏˎ͌(-871487163), title);
		
		Short matcherProtection = record.getMatcherProtection();
        vals.put(dc._̑ǒʒˏ(-695229794), matcherProtection);
		
		String description = record.getDescription();
        vals.put(dc.ʒ͍̒͏(1981825720), description);
		
		Short keyProtection = record.getKeyProtection();
		vals.put(dc._̌ȏ͎ɑ(1312570441), keyProtection);
        		
		Short authenticationAlgorithm = record.getAuthenticationAlgorithm();
		vals.put(dc._̌ȏ͎ɑ(1312570817), authenticationAlgorithm);
		
		Long attachmentHint = record.getAttachmentHint();
		vals.put(dc.ʒ͍̒͏(1981825816), attachmentHint);

		int isRoamingAuthenticator = record.isRoamingAuthenticator() ? 1 : 0;		
		vals.put(dc.ʎ̏͌ʓ(-448319494), isRoamingAuthenticator);
				
		Short tcDisplay = record.getTcDisplay();
	    vals.put(dc._̌ȏ͎ɑ(1312570889), tcDisplay);		        

		String tcDisplayContentType = record.getTransactionContentType();
        vals.put(dc.ȒƏˎ͌(-871486259), tcDisplayContentType);
		
        String tcDisplayPNGCharacteristics = record.getTcDisplayPNGCharacteristics();
        vals.put(dc._̑ǒʒˏ(-695228866), tcDisplayPNGCharacteristics);
        
        String icon = record.getIcon();
        vals.put(dc.ʒ͍̒͏(1981832936), icon);
        
        String supportedExtensionIDs = record.getSupportedExtensionIDs();
        vals.put(dc.ʒ͍̒͏(1981832816), supportedExtensionIDs);
        
        vals.put(dc.Ȕ̓ɔ͔(-944237525), record.getMetaVersion());

		boolean res;
		try {
			openWritableDatabase();
			// The where clause is the record's AAID placed between two decoded fragments; no
			// selection arguments are passed.
			String selection = new StringBuilder().insert(0, KTFidoSdk.decodeString("")).append(record.getAaid()).append(AsmStrings.decodeString("")).toString();
			int rowid = database.update("Table_ASMAuthenticatorInfo", vals, 
					selection, null);
			res = (rowid != -1);
		} catch(SQLException sqlErr){
			Logger.error(sqlErr.getMessage());
			return false;
		}catch (Exception e) {
			Logger.error(e.getMessage());
			return false;
		} finally {
			closeDatabase();
		}

		return res;
	}

    /**
     * Returns a map from AAID to record. An empty table or a failed query yields an empty map,
     * never null.
     */
    public HashMap<String, AsmAuthenticatorRecord> getAllAuthenticatorInfo() {
		HashMap<String, AsmAuthenticatorRecord> map = new HashMap<String, AsmAuthenticatorRecord>();
		AsmAuthenticatorRecord lrec;

		Cursor cursor = null;
		try {
			openWritableDatabase();
			cursor = database.query("Table_ASMAuthenticatorInfo", null, null, null, null, null, null);
			Logger.debug(new StringBuilder().insert(0, KTFidoSdk.decodeString("")).append(cursor.getCount()).toString());

			// Guarding on the count keeps moveToFirst from running on an empty cursor, so the
			// do-while reads each row exactly once.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					lrec = new AsmAuthenticatorRecord(cursor);
					// Rows that share an AAID overwrite each other in the map, leaving the last
					// row read.
					map.put(lrec.getAaid(), lrec);
				} while (cursor.moveToNext());
			} else {
				Logger.error(AsmStrings.decodeString(""));
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}

		return map;
	}

    /**
     * Unlike getAllAuthenticatorInfo, this returns null for an empty table or a failed query.
     */
    public AsmAuthenticatorRecord[] getAuthenticatorInfoArray() {
        AsmAuthenticatorRecord[] recAA = null;
        AsmAuthenticatorRecord rec;

        net.sqlcipher.Cursor cursor = null;
        try {
            openWritableDatabase();
            cursor = database.query("Table_ASMAuthenticatorInfo", null, null, null, null, null, null);
            Logger.debug(new StringBuilder().insert(0, AsmStrings.decodeString("")).append(cursor.getCount()).toString());

            if (cursor.getCount() > 0) {
                // Sized from getCount, so count++ fills indexes 0 through count-1. An exception
                // partway through is caught and returns the array with its remaining slots still
                // null.
                recAA = new AsmAuthenticatorRecord[cursor.getCount()];

                cursor.moveToFirst();
                int count = 0;
                do {
                    rec = new AsmAuthenticatorRecord(cursor);
                    recAA[count++] = rec;
                } while (cursor.moveToNext());

            } else {
                Logger.error(KTFidoSdk.decodeString(""));
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return recAA;
    }

	/**
	 * Looks up one authenticator by the index given to insertAuthenticatorInfo.
	 */
	public AsmAuthenticatorRecord getAuthenticatorInfo (short authenticatorIndex) {
		AsmAuthenticatorRecord rec = null;

		net.sqlcipher.Cursor cursor = null;
		try {
            openWritableDatabase();
            String selection = new StringBuilder().insert(0, AsmStrings.decodeString("")).append(authenticatorIndex).toString();
			cursor = database.query("Table_ASMAuthenticatorInfo", null, selection, null, null, null, null);
			// Exactly one matching row is required; with zero rows or with duplicates, rec stays
			// null and only the index is logged.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				rec = new AsmAuthenticatorRecord(cursor);
			} else {
				Logger.error(authenticatorIndex + KTFidoSdk.decodeString(""));
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}

		return rec;
	}

    /**
     * Sets one numeric status on the rows whose clause is built from model.
     */
    public boolean updateAuthenticatorStatus(String model, short status) {
        Logger.info(new StringBuilder().insert(0, AsmStrings.decodeString("")).append(model).append(KTFidoSdk.decodeString("")).append(status).toString());
        ContentValues vals = new ContentValues();
        // Uses the same column key that insertAuthenticatorInfo fills from isUserEnrolled, so it
        // changes the value that insert set as 1 or 0.
        vals.put(dc.Ȕ̓ɔ͔(-944241845), (Short) status);
        boolean res;
        try {
            openWritableDatabase();
            String selection = new StringBuilder().insert(0, AsmStrings.decodeString("")).append(model).append(KTFidoSdk.decodeString("")).toString();
            int rowid = database.update("Table_ASMAuthenticatorInfo", vals,
                    selection, null);
            res = (rowid != -1);
        } catch(SQLException sqlErr){
            Logger.error(sqlErr.getMessage());
            return false;
        }catch (Exception e) {
            Logger.error(e.getMessage());
            return false;
        } finally {
            closeDatabase();
        }
        return res;

    }
	/*
	 * ASM config related
	 */
	public int getAuthIndex() {
		// Returns 0 when the config table does not hold exactly one row or when the query fails,
		// so a caller cannot tell a stored 0 from a missing value.
		int authIndex = 0;
		Cursor config = null;
		try {
			openWritableDatabase();

			// Reads only the authIndex column; AsmDbTags.getAuthIndex reads it from the cursor
			// once it sits on the first row.
			config = database.query("Table_ASMConfig", new String[]{"authIndex"}, null, null, null, null, null);
			if (config.getCount() == 1) {
				config.moveToFirst();
				authIndex = AsmDbTags.getAuthIndex(config);
			} else {
				Logger.error(KTFidoSdk.decodeString(""));
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		} finally {
			if (config != null) {
				config.close();
			}
			closeDatabase();
		}
		Logger.info(new StringBuilder().insert(0, AsmStrings.decodeString("")).append(authIndex).toString());

		return authIndex;
	}

	/**
	 * Stores a new authenticator index in the config table.
	 */
	public boolean setAuthIndex(int authIndex) {
        Logger.info(new StringBuilder().insert(0, AsmStrings.decodeString(dc.ɍȎʒ̎(1178369983))).append(authIndex).toString());
		try {
			openWritableDatabase();

			ContentValues vals = new ContentValues();
			vals.put("authIndex", authIndex);
			// With a null where clause the update touches every row of Table_ASMConfig. With an
			// empty table nothing changes, yet the method still returns true.
			int row = database.update("Table_ASMConfig", vals, null, null);
			if (row == -1) {
				return false;
			}
			Logger.info(KTFidoSdk.decodeString(""));
		} catch (Exception e) {
			Logger.error(e.getMessage());
			return false;
		} finally {
			closeDatabase();
		}
		return true;
	}
	
	/**
	 * Returns null unless the config table has exactly one row; the token is hex-logged after the
	 * handle has already been closed.
	 */
	public byte[] getAsmToken() {
		Cursor config = null;
		byte[] asmToken = null;
		try {
			openWritableDatabase();

			config = database.query("Table_ASMConfig", new String[]{"asmToken"}, null, null, null, null, null);
			if (config.getCount() == 1) {
				config.moveToFirst();
				asmToken = AsmDbTags.getAsmToken(config);
			} else {
				Logger.error(AsmStrings.decodeString(""));
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		} finally {
			if (config != null) {
				config.close();
			}
			closeDatabase();
		}
		Logger.info(new StringBuilder().insert(0, KTFidoSdk.decodeString("")).append(ByteHelper.byteArrayToHexString(asmToken)).toString());

		return asmToken;
	}
	
	
	/*
	 * Register Info related...
	 */
	public boolean insertRegisterInfo(AsmRegistrationRecord record) {
		// Builds one registration row from the record's AAID, key id, app id, key handle, caller
		// id, persona id and creation time.
		ContentValues vals = new ContentValues();

		String AAID = record.getAaid();
        vals.put(dc.ɍȎʒ̎(1178368079), AAID);

		String keyId = record.getKeyId();
        vals.put(dc.ʒ͍̒͏(1981828112), keyId);

		String appId = record.getAppId();
        vals.put(dc.Ȕ̓ɔ͔(-944240893), appId);

		String keyHandle = record.getKeyHandle();
        vals.put(dc.ǌ̒ʑǎ(-963550820), keyHandle);
        
		String callerId = record.getCallerId();
        vals.put(dc._̑ǒʒˏ(-695227810), callerId);

		String personaId = record.getPersonaId();
        vals.put(dc.ɍȎʒ̎(1178369551), personaId);
        
		Long createTime = record.getCreateTime();
        vals.put(dc._̌ȏ͎ɑ(1312567841), createTime);
        
		try {
			openWritableDatabase();
			long rowid = database.insertOrThrow("Table_ASMRegisterInfo", null, vals);
			
			// A negative row id and any thrown exception both map to false; the finally block
			// closes the handle on every path.
			if (rowid < 0) {
				Logger.debug(AsmStrings.decodeString(""));
				return false;
			} else {
				Logger.debug(KTFidoSdk.decodeString(""));
			}
		} catch (Exception e) {
			Logger.exception(e);
			Logger.debug(AsmStrings.decodeString(""));
			return false;
		} finally {
			closeDatabase();
		}
		return true;
	}

	/**
	 * Returns the distinct AAIDs whose rows match the condition, which is inserted into the where
	 * text as given; null when nothing matches or the query fails.
	 */
	public String[] getAaidsByCondition(String condition) {
		String[] aaids = null;
		int i = 0;
		net.sqlcipher.Cursor cursor = null;
		try {
			openWritableDatabase();

			String aaid = new StringBuilder().insert(0, KTFidoSdk.decodeString("")).append(condition).append(AsmStrings.decodeString("")).toString();
 			// The leading true asks for DISTINCT, so several keys under one AAID still give that
 			// AAID only once.
 			cursor = database.query(true, "Table_ASMRegisterInfo", new String[]{"aaid"},
                    aaid, null, null, null, null, null);
			int cnt = cursor.getCount();
			if (cnt > 0) {
				cursor.moveToFirst();
				aaids = new String[cnt];
				do {
					aaids[i++] = RegisterInfoTable.getAaid(cursor);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.exception(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return aaids;
	}

	/**
	 * Returns one string per matching registration row, built by RegisterInfoTable.getRecord.
	 * Duplicates are kept because this query is not distinct.
	 */
	public String[] getRecordsByAppId(String aaid, String appId) {
		String[] records = null;
		int i = 0;
		net.sqlcipher.Cursor cursor = null;
		String cnd = null;
		try {
			openWritableDatabase();
			// The clause joins the AAID and the literal appId column name with the appId value
			// through decoded fragments.
			cnd = new StringBuilder().insert(0, AsmStrings.decodeString("")).append(aaid).append(KTFidoSdk.decodeString("")).append("appId").append(AsmStrings.decodeString("")).append(appId).append(KTFidoSdk.decodeString("")).toString();
			cursor = database.query("Table_ASMRegisterInfo", null, cnd, null, null, null, null);
			int cnt = cursor.getCount();
			if (cnt > 0) {
				cursor.moveToFirst();
				records = new String[cnt];
				do {
					records[i++] = RegisterInfoTable.getRecord(cursor);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.exception(e);
			// This method returns null explicitly on failure, while the other readers return
			// whatever was filled before the exception.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		
		return records;
	}

	/**
	 * Lists the distinct app ids registered for one AAID, caller id and persona id combination.
	 */
	public String[] getAppIdsByCallerAndPersona(String aaid, String callerId, String personaId) {
		String appId[] = null;
		int i = 0;
		net.sqlcipher.Cursor query = null;
		String cnd = null;
		try {
			openWritableDatabase();
			// The same dc value is decoded twice, to join the aaid, callerId and PersonaId parts
			// of the clause.
			cnd = new StringBuilder().insert(0, KTFidoSdk.decodeString("")).append(aaid).append(AsmStrings.decodeString(dc._̑ǒʒˏ(-695224186))).append("callerId")
                    .append(KTFidoSdk.decodeString("")).append(callerId).append(AsmStrings.decodeString(dc._̑ǒʒˏ(-695224186))).append("PersonaId")
                    .append(KTFidoSdk.decodeString("")).append(personaId).append(AsmStrings.decodeString("")).toString();
			query = database.query(true, "Table_ASMRegisterInfo", new String[]{"appId"}, cnd,
					null, null, null, null, null);
			int cnt = query.getCount();
			if (cnt > 0) {
				query.moveToFirst();
				appId = new String[cnt];
				do {
					appId[i++] = RegisterInfoTable.getAppId(query);
				} while (query.moveToNext());
			}
		} catch (Exception e) {
			Logger.exception(e);
		} finally {
			if (query != null) {
				query.close();
			}
			closeDatabase();
		}
		return appId;
	}

	/**
	 * Returns the distinct key handles for the rows selected by the clause built around kid, or
	 * null when there are none.
	 */
	public String[] getKeyHandles(String kid) {
		String[] handles = null;
		int i = 0;
		net.sqlcipher.Cursor cursor = null;
		String cnd = null;
		try {
			openWritableDatabase();

			cnd = new StringBuilder().insert(0, AsmStrings.decodeString("")).append(kid).append(KTFidoSdk.decodeString("")).toString();
			cursor = database.query(true, "Table_ASMRegisterInfo", new String[]{"keyHandle"}, cnd, null, null, null, null, null);
			int cnt = cursor.getCount();

			if (cnt > 0) {
				cursor.moveToFirst();
				handles = new String[cnt];
				do {
					handles[i++] = RegisterInfoTable.getKeyHandle(cursor);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.exception(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return handles;
	}
	
	/**
	 * Returns the distinct key handles stored under one AAID for any of the given key ids.
	 */
	public String[] getKeyHandlesByKeyIds(String aaid, String[] kids) {
		String[] handles = null;
		int i = 0;
		net.sqlcipher.Cursor cursor = null;
		String cnd = null;
		try {
			openWritableDatabase();

			// Each id is appended between two decoded fragments. For kids {a, b} the text becomes
			// fragment, a, fragment, fragment, b, fragment.
			String kids_tmp = "";
			for (int j = 0; j < kids.length; j++) {
				kids_tmp = new StringBuilder().insert(0, kids_tmp).append(KTFidoSdk.decodeString("")).append(kids[j]).append(AsmStrings.decodeString("")).toString();
			}
			
			// Drops the last character of the joined list. An empty kids array leaves the text
			// empty, so substring(0, -1) throws, the catch logs it and null is returned; a null
			// array fails the same way on kids.length.
			kids_tmp = kids_tmp.substring(0, kids_tmp.length() - 1);

			cnd = new StringBuilder().insert(0, KTFidoSdk.decodeString("")).append(aaid).append(AsmStrings.decodeString("")).append("keyId").append(KTFidoSdk.decodeString("")).append(kids_tmp).append(AsmStrings.decodeString("")).toString();
			cursor = database.query(true, "Table_ASMRegisterInfo", new String[]{"keyHandle"}, cnd, null, null, null, null, null);
			int cnt = cursor.getCount();

			if (cnt > 0) {
				cursor.moveToFirst();
				handles = new String[cnt];
				do {
					handles[i++] = RegisterInfoTable.getKeyHandle(cursor);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			Logger.exception(e);
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return handles;
	}

	/**
	 * Loads complete registration records for the given key handles, using the same join-and-trim
	 * list building as getKeyHandlesByKeyIds.
	 */
	public AsmRegistrationRecord[] getRegisterInfoArray(String[] keyHandles) {
		AsmRegistrationRecord[] registers = null;
		int i = 0;
		net.sqlcipher.Cursor cursor = null;
		String cnd = null;
		try {
			openWritableDatabase();
			String keyHandle_tmp = KTFidoSdk.decodeString("");
			for (int j = 0; j < keyHandles.length; j++) {
				keyHandle_tmp = new StringBuilder().insert(0, keyHandle_tmp).append(AsmStrings.decodeString("")).append(keyHandles[j]).append(KTFidoSdk.decodeString("")).toString();
			}
			// Removes the final character of the list; a null keyHandles array throws inside the
			// try and yields null.
			keyHandle_tmp = keyHandle_tmp.substring(0, keyHandle_tmp.length() - 1);
			cnd = new StringBuilder().insert(0, AsmStrings.decodeString("")).append(keyHandle_tmp).append(KTFidoSdk.decodeString("")).toString();
			// DISTINCT across all columns collapses only rows that are identical in every column.
			cursor = database.query(true,
					"Table_ASMRegisterInfo", null, cnd, null, null, null, null, null);
			int cnt = cursor.getCount();
			if (cnt > 0) {
				cursor.moveToFirst();
				registers = new AsmRegistrationRecord[cnt];
				do {
					registers[i++] = new AsmRegistrationRecord(cursor);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.exception(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase();
		}
		return registers;
	}

	
	/**
	 * Deletes the rows matched by the clause built from kid and keyHandle. It returns true only
	 * when at least one row was removed.
	 */
	public boolean deleteRegisterInfo(String kid, String keyHandle) {
		int cnt = 0;
		boolean result = false;
		// Both guards return false before any database work, so a null argument never opens the
		// handle.
		if (kid == null) {
			Logger.info(AsmStrings.decodeString(""));
			return result;
		}
		if (keyHandle == null) {
			Logger.info(KTFidoSdk.decodeString(""));
			return result;
		}
		try {
			openWritableDatabase();
			String cnd = new StringBuilder().insert(0, AsmStrings.decodeString("")).append(kid).append(KTFidoSdk.decodeString("")).append("keyId").append(AsmStrings.decodeString("")).append(keyHandle).append(KTFidoSdk.decodeString("")).toString();
			cnt = database.delete("Table_ASMRegisterInfo", cnd, null);
			Logger.verbose(new StringBuilder().insert(0, AsmStrings.decodeString("")).append(cnt).toString());
			// A zero count gives false, which separates nothing-matched from a successful delete,
			// unlike the sibling delete methods.
			result = (cnt != 0);
		} catch  (Exception e) {
			Logger.exception(e);
		} finally {
			closeDatabase();
		}
		
		return result;

	}
	
	
    /**
     * Returns true whenever no exception occurs, even when no row matched; the number of deleted
     * rows is only logged.
     */
    public boolean deleteRegisterInfoByAaid(String kid, String aaid) {
		try {
			openWritableDatabase();
			String cnd = new StringBuilder().insert(0, KTFidoSdk.decodeString("")).append(kid).append(AsmStrings.decodeString("")).append("aaid").append(KTFidoSdk.decodeString("")).append(aaid).append(AsmStrings.decodeString("")).toString();
			int cnt = database.delete("Table_ASMRegisterInfo", cnd, null);
			Logger.info(new StringBuilder().insert(0, KTFidoSdk.decodeString("")).append(cnt).toString());
		} catch  (Exception e) { 
			Logger.exception(e);
			return false;
       } finally {
			closeDatabase();
		}
		
		return true;

	}
	
	/**
	 * Deletes by a clause built from kid alone; as in deleteRegisterInfoByAaid, a zero count still
	 * returns true.
	 */
	public boolean deleteRegisterInfoByClause(String kid) {
	    try {
	        openWritableDatabase();
	        String cnd = new StringBuilder().insert(0, AsmStrings.decodeString("")).append(kid).append(KTFidoSdk.decodeString("")).toString();
	        int cnt = database.delete("Table_ASMRegisterInfo", cnd, null);
	        Logger.info(new StringBuilder().insert(0, AsmStrings.decodeString("")).append(cnt).toString());
	    } catch  (Exception e) {
	    	Logger.exception(e);
	        return false;
	    } finally {
	        closeDatabase();
	    }

	    return true;
	}
	
	/**
	 * Clears the registration table only, leaving authenticator info and config rows in place.
	 */
	public boolean deleteAllRegisterInfo() { 
		try {
			openWritableDatabase();
			// A null where clause makes delete remove every row and return the number removed.
			int cnt = database.delete("Table_ASMRegisterInfo", null, null);
			Logger.info(new StringBuilder().insert(0, KTFidoSdk.decodeString("")).append(cnt).toString());
		} catch  (Exception e) {
			Logger.exception(e);
			return false;
		} finally {
			closeDatabase();
		}	
		return true;
	}
}
