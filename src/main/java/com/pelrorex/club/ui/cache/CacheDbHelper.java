/*
 * Opens "cache.db" at schema version 2, with a ReadHistory table keyed by a text key and a
 * Category table of name and tag rows; CategoryStore and ReadHistoryStore each hold their own
 * instance and serialize access through DB_LOCK.
 */
package com.pelrorex.club.ui.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {
    private static final String TAG = CacheDbHelper.class.getSimpleName();
    /**
     * Both stores wrap each database call in this lock, so their work on this file does not
     * overlap even though each has a separate helper instance.
     */
    public static final Object DB_LOCK = new Object();

    public CacheDbHelper(Context context) {
        super(context.getApplicationContext(), "cache.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 only adds Category and keeps existing ReadHistory rows; any
        // other old version drops both tables and recreates them empty.
        switch (oldVersion) {
            case 1:
                db.execSQL("CREATE TABLE IF NOT EXISTS Category(_id integer primary key autoincrement,"
                        + "name VARCHAR," + "tag VARCHAR" + ")");
                break;

            default:
                db.execSQL("DROP TABLE IF EXISTS ReadHistory");
                db.execSQL("DROP TABLE IF EXISTS Category");
                createTables(db);
                break;
        }
    }

    private static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ReadHistory(key VARCHAR PRIMARY KEY)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Category(_id integer primary key autoincrement,"
                + "name VARCHAR," + "tag VARCHAR" + ")");
    }
}
