/*
 * Stand-in for the Hawk library (com.orhanobut.hawk): values kept in one SQLite table of the app's
 * database "Hawk", each row a key, its value's type and the value as JSON.
 */
package com.orhanobut.hawk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SqliteStorage extends SQLiteOpenHelper implements Storage {
    private static final String TABLE = "hawk";

    SqliteStorage(Context context) {
        super(context.getApplicationContext(), "Hawk", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, type TEXT NOT NULL, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public boolean put(String key, String type, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("type", type);
        values.put("value", value);
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    @Override
    public String[] get(String key) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"type", "value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean contains(String key) {
        return get(key) != null;
    }

    @Override
    public boolean delete(String key) {
        return getWritableDatabase().delete(TABLE, "key = ?", new String[]{key}) > 0;
    }
}
