/*
 * Runs a one-time data migration on a background thread. If the database version stored in
 * preferences is below the class constant, it copies two database assets into the app's database
 * directory and opens both with a key from native code. It then merges their authenticator records
 * into the two local repositories. The worker thread prepares its own Looper, posts one message to
 * itself and does the work in that handler, then signals completionHandler and quits. The version
 * is saved only when the copy succeeded and every selected record was stored, so a partial run
 * repeats on a later install.
 */
package com.kt.ibaf.sdk.asm.process;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.asm.db.AsmAuthenticatorRecord;
import com.kt.ibaf.sdk.asm.db.AsmDbTags;
import com.kt.ibaf.sdk.asm.db.AuthDatabaseHelper;
import com.kt.ibaf.sdk.authnr.db.AttestationCertTable;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorRecord;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorTable;
import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.client.operation.ClientStrings;
import com.kt.ibaf.sdk.common.FIDONativeKey;
import com.kt.ibaf.sdk.common.FIDOPreference;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.common.NetworkUtil;
import com.xshield.dc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class DbInstaller {
	private static final String EMPTY_TEXT = "";
	private static final String EMPTY_KEY = "";
	/**
	 * Target version: needsUpgrade compares the stored preference against it, and syncAsmRecords
	 * writes it back only on full success.
	 */
	private static final int DB_VERSION = 2018061000;
	private Context context;
	private AuthDatabaseHelper asmRepository;
	private AuthenticatorDatabase authnrRepository;
	private SQLiteDatabase database = null;
	private SQLiteDatabase secondaryDatabase = null;
	private Thread worker;
	private Looper looper = null;
	private InstallCompleteCallback callback;
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread constructing this
	 * object, so onComplete runs on that thread rather than on the worker; startInstall sets
	 * callback before any message can reach it.
	 */
	private Handler completionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			callback.onComplete();
		}
	};

	/**
	 * With a null context every field stays unset, including both repositories.
	 */
	public DbInstaller(Context context) {
		if (context != null) {
			this.context = context;
			asmRepository = AuthDatabaseHelper.getInstance(this.context);
			authnrRepository = AuthenticatorDatabase.getInstance(this.context);
		}
	}
	
	/**
	 * Returns at once; all database work happens on the new thread.
	 */
	public void startInstall(InstallCompleteCallback installCompleteCallback) {
		callback = installCompleteCallback;
		worker = new Thread(new Runnable() {

			@Override
			public void run() {
				// prepare must come before creating the Handler below so it has a queue, and
				// Looper.loop then blocks this thread until stopLooper quits it.
				Looper.prepare();
				looper = Looper.myLooper();
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (needsUpgrade()) {
							Logger.debug(OperationRouter.decodeText(EMPTY_TEXT));
							syncAsmRecords();
							Logger.debug(AsmDbTags.decodeText(EMPTY_TEXT));
						} else {
							Logger.debug(OperationRouter.decodeText(EMPTY_TEXT));
						}
						// The completion message is sent whether or not an upgrade ran or fully
						// succeeded, so onComplete does not report the outcome.
						completionHandler.sendEmptyMessage(0);
						stopLooper();
					}
				}.sendEmptyMessage(0);

				Looper.loop();
			}
		});
		worker.start();
	}

	private void stopLooper() {
		if (looper != null) {
			looper.quit();
			looper = null;
		}
		worker = null;
	}

	public interface InstallCompleteCallback {
		public void onComplete();
	}

	/**
	 * For example, a stored version one below DB_VERSION returns true, and one equal to or above
	 * it returns false.
	 */
	private boolean needsUpgrade() {
		if (FIDOPreference.INSTANCE.getDbVersion() >= DB_VERSION)
			return false;

		return true;
	}

	// Copies the bundled databases from the assets and merges their authenticator records into the local stores.
	private void syncAsmRecords() {
		// The second copy is skipped when the first fails; either failure returns before the
		// version is saved, so the next install retries.
		if (!copyAssetToDatabase(dc.ʎ̏͌ʓ(-448318686)) || !copyAssetToDatabase(dc.ʎ̏͌ʓ(-448318790)))
			return;

		String dbFile = context.getDatabasePath(dc.ʎ̏͌ʓ(-448318686)).getPath();
		database = SQLiteDatabase.openDatabase(dbFile, FIDONativeKey.getDataBaseKey(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Each database gets a statement executed right after opening, before any query runs on
		// it.
		database.execSQL(NetworkUtil.decodeText(EMPTY_TEXT));

		secondaryDatabase = SQLiteDatabase.openDatabase(
				context.getDatabasePath(dc.ʎ̏͌ʓ(-448318790)).getPath(),
				FIDONativeKey.getDataBaseKey(), null, SQLiteDatabase.OPEN_READWRITE);
		secondaryDatabase.execSQL(ClientStrings.decodeText((Object)EMPTY_TEXT));
		
		ArrayList<AsmAuthenticatorRecord> recordsToImport = new ArrayList<>();
		HashMap<String, Boolean> aaidAddTable = new HashMap<>();

		ArrayList<AsmAuthenticatorRecord> asmRecords = queryAsmRecords();
		HashMap<String, AsmAuthenticatorRecord> storedNikeyRecords = asmRepository.getAllAuthenticatorInfo();
		// With no stored records, every bundled record is imported and aaidAddTable stays empty.
		if (storedNikeyRecords != null && storedNikeyRecords.size() > 0) {
			for (AsmAuthenticatorRecord asmRecord : asmRecords) {
				AsmAuthenticatorRecord stored = storedNikeyRecords.get(asmRecord.getAaid());
				if (stored != null) {
					Logger.debug(NetworkUtil.decodeText(EMPTY_TEXT)
							+ asmRecord.getAaid() + ClientStrings.decodeText((Object)EMPTY_TEXT) + asmRecord.getAuthenticationAlgorithm() + NetworkUtil.decodeText(EMPTY_TEXT)
							+ stored.getAuthenticationAlgorithm());
					// A known aaid is imported again only when its metaVersion differs, ignoring
					// case, and is flagged false so it is updated rather than inserted.
					if (!asmRecord.getMetaVersion().equalsIgnoreCase(stored.getMetaVersion())) {
						recordsToImport.add(asmRecord);
						aaidAddTable.put(asmRecord.getAaid(), false);
						Logger.debug(ClientStrings.decodeText((Object)EMPTY_TEXT)+ asmRecord.getAaid());
					} else {
						Logger.debug(NetworkUtil.decodeText(EMPTY_TEXT) + asmRecord.getAaid());
					}
				} else {
					Logger.debug(ClientStrings.decodeText((Object)EMPTY_TEXT) + asmRecord.getAaid());
					recordsToImport.add(asmRecord);
					aaidAddTable.put(asmRecord.getAaid(), true);
				}
			}
		} else {
			Logger.debug(NetworkUtil.decodeText(EMPTY_TEXT));
			recordsToImport.addAll(asmRecords);
		}
		Logger.debug(ClientStrings.decodeText((Object)EMPTY_TEXT) + recordsToImport.size());
		int authIndex = 0;
		int successCount = 0;
		// With nothing to import, successCount 0 equals size 0, so the version is still saved.
		if (recordsToImport.size() > 0) {
			HashMap<String, AuthenticatorRecord> authenticatorRecords = queryAuthnrEntries();
			// If the second database yields no entries, nothing is saved, and a non-empty import
			// list then keeps the version unsaved.
			if (authenticatorRecords != null && authenticatorRecords.size() > 0) {
				authIndex = asmRepository.getAuthIndex();
				for (AsmAuthenticatorRecord targetRecord : recordsToImport) {
					Logger.debug(NetworkUtil.decodeText(EMPTY_TEXT) + new String(targetRecord.getAaid().getBytes()));
					// The index only advances when a new authenticator is actually inserted.
					int nextIndex = authIndex + 1;
					// The key is the aaid rebuilt as a String from its bytes, the same form
					// queryAuthnrEntries uses for its map keys.
					AuthenticatorRecord authenticatorRecord = authenticatorRecords.get(new String(targetRecord.getAaid().getBytes()));
					if (authenticatorRecord != null) {
						byte[][] attestationCerts = queryByHexKey(authenticatorRecord.getAaid());
						boolean newFlag = true;
						// An empty table means no stored records existed, so every record counts
						// as new.
						if (aaidAddTable.size() > 0) {
							newFlag = aaidAddTable.get(targetRecord.getAaid());
						}
						if (authnrRepository.saveAuthenticator(newFlag, nextIndex, authenticatorRecord,
								attestationCerts)) {
							// Example: authIndex 5 with two new records and one update gives
							// indexes 6 and 7, leaves the update's index unused, and stores 7
							// below.
							if (newFlag) {
								asmRepository.insertAuthenticatorInfo(nextIndex, targetRecord);
								authIndex = nextIndex;
							} else {
								asmRepository.updateAuthenticatorInfo(targetRecord);
							}
							Logger.debug(ClientStrings.decodeText((Object)EMPTY_TEXT) + targetRecord.getAaid());
							successCount++;
						}
					}
				}
				// Persisted once after the loop, holding the last index actually inserted.
				asmRepository.setAuthIndex(authIndex);
			}
		}

		database.close();
		secondaryDatabase.close();
		// A record missing from the second database, or one whose save fails, leaves successCount
		// short, so the version is not saved.
		if (successCount == recordsToImport.size()) {
			FIDOPreference.INSTANCE.setDbVersion(DB_VERSION);
		}
	}

	/**
	 * An existing file is deleted first so the asset replaces it fully; true is returned only
	 * after the bytes are written.
	 */
	private boolean copyAssetToDatabase(String assetFileName) {
		boolean completed = false;
		File dbFile = new File(context.getDatabasePath(assetFileName).getPath());
		if (dbFile.exists()) {
			try {
				dbFile.delete();
			} catch (Exception e) {
				Logger.exception(e);
			}
		} else {
			if (!dbFile.getParentFile().exists()) {
				dbFile.getParentFile().mkdirs();
			}
		}
		AssetManager assetManager = context.getResources().getAssets();
		InputStream assetFileStream = null;
		FileOutputStream fos = null;
		try {
			try {
				assetFileStream = assetManager.open(assetFileName, AssetManager.ACCESS_BUFFER);
				if (assetFileStream != null) {
					// The buffer is sized from available() and filled by a single read call.
					byte[] fileBytes = new byte[(int) assetFileStream.available()];
					assetFileStream.read(fileBytes);
					fos = new FileOutputStream(dbFile);
					fos.write(fileBytes);
					completed = true;
				}
			} catch (IOException e) {
				Logger.exception(e);
			}
		} finally {
			// Both streams are closed here; an IOException while closing is logged and does not
			// change the returned flag.
			try {
				if (assetFileStream != null) {
					assetFileStream.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Logger.exception(e);
			}
		}
		return completed;
	}

	/**
	 * Reads every row of the first database; an empty table or an exception yields an empty list,
	 * never null.
	 */
	public ArrayList<AsmAuthenticatorRecord> queryAsmRecords() {
		ArrayList<AsmAuthenticatorRecord> resultList = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = database.query("", null, null, null, null, null, null);
			Logger.info(NetworkUtil.decodeText(EMPTY_TEXT) + cursor.getCount());
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					AsmAuthenticatorRecord r = new AsmAuthenticatorRecord(cursor);
					resultList.add(r);
				} while (cursor.moveToNext());
			} else {
				Logger.error(ClientStrings.decodeText((Object)EMPTY_TEXT));
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return resultList;
	}

	/**
	 * Keys each row by its aaid as a String, so a later row with the same aaid replaces an earlier
	 * one.
	 */
	public HashMap<String, AuthenticatorRecord> queryAuthnrEntries() {
		HashMap<String, AuthenticatorRecord> authenticatorList = new HashMap<>();

		Cursor cursor = null;
		try {
			cursor = secondaryDatabase.query("", null, null, null, null, null, "");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					AuthenticatorRecord r = new AuthenticatorRecord(cursor);
					authenticatorList.put(new String(AuthenticatorTable.readAaid(cursor)), r);
				} while (cursor.moveToNext());
			} else {
				Logger.error(ClientStrings.decodeText((Object)EMPTY_TEXT));
			}
		} catch (Exception e) {
			Logger.exception(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return authenticatorList;
	}

	/**
	 * Matches rows by the hex form of the given key; returns null when nothing matches or the
	 * query throws, else one certificate per row in cursor order.
	 */
	public byte[][] queryByHexKey(byte[] hexKeyId) {
		byte[][] certList = null;
		net.sqlcipher.Cursor cursor = null;
		try {
			String whereClause = NetworkUtil.decodeText(EMPTY_TEXT) + ByteHelper.byteArrayToHexString(hexKeyId) + ClientStrings.decodeText((Object)EMPTY_TEXT);
			cursor = secondaryDatabase.query("", null, whereClause, null, null, null, "");
			int recordCnt = cursor.getCount();
			if (recordCnt > 0) {
				cursor.moveToFirst();
				certList = new byte[recordCnt][];
				int index = 0;
				do {
					byte[] r = AttestationCertTable.readCert(cursor);
					certList[index++] = r;
				} while (cursor.moveToNext());
			} else {
				Logger.error(NetworkUtil.decodeText(EMPTY_TEXT));
			}
		} catch (Exception e) {
			Logger.exception(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return certList;
	}

	/**
	 * Both static helpers with Object parameters only delegate to unmaskString; this overload
	 * copies no file.
	 */
	public static String decode(Object obj) {
		return unmaskString(obj);
	}

	public static String copyAssetToDatabase(Object obj) {
		return unmaskString(obj);
	}

	// Undoes the alternating XOR mask (0x21 / 0x24), walking from the last character backwards.
	public static String unmaskString(Object obj) {
		// A non-String argument throws ClassCastException, and null throws NullPointerException.
		String masked = (String)obj;
		char[] chars = new char[masked.length()];
		int index = chars.length - 1;
		while (index >= 0) {
			// The last character always takes 33; for length 4, indexes 3, 2, 1, 0 take 33, 36,
			// 33, 36.
			chars[index] = (char)(masked.charAt(index) ^ 33);
			--index;
			// Stops here on odd lengths, after index 0 has taken 33.
			if (index < 0) {
				break;
			}

			chars[index] = (char)(masked.charAt(index) ^ 36);
			--index;
		}

		return new String(chars);
	}
}
