package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper (version 1 of the named database file), handing on
 * to Android's SQLiteOpenHelper. The password is taken but nothing is encrypted.
 */
public abstract class n {
    private final SQLiteOpenHelper helper;

    public n(Context context, String name) {
        helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                a(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                a(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    /** onCreate */
    public abstract void a(SQLiteDatabase db);

    /** onUpgrade */
    public abstract void a(SQLiteDatabase db, int oldVersion, int newVersion);

    /** getWritableDatabase(password) */
    public SQLiteDatabase a(String password) {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    /** getReadableDatabase(password) */
    public SQLiteDatabase b(String password) {
        return new SQLiteDatabase(helper.getReadableDatabase());
    }
}
