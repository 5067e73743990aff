/*
 * Stand-in for SQLCipher's cursor type (net.sqlcipher.Cursor, android-database-sqlcipher): the
 * cursor its SQLiteDatabase hands out, here an android.database.Cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
