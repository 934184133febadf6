package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Stand-in for SQLCipher's SQLiteDatabase, under the names the app calls. It hands every call on
 * to Android's own SQLite: the key it is opened with is taken but nothing is encrypted.
 */
public final class SQLiteDatabase {
    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** loadLibs: Android's SQLite needs no native library of its own. */
    public static void a(Context context) {
    }

    /** execSQL */
    public void b(String sql) {
        db.execSQL(sql);
    }

    /** delete */
    public int a(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /** insert */
    public long a(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    /** update */
    public int a(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    /** query */
    public Cursor a(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }
}
