/*
 * Opens "sport_club.db" at schema version 1. It creates the Collection table used by
 * CollectionStore and the TopicDetailId and CommentsId tables, whose userID column defaults to
 * 'unknown' when an insert leaves it out.
 */
package com.pelrorex.club.ui.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SportClubDbHelper extends SQLiteOpenHelper {
    /**
     * CollectionStore and TopicDetailStore lock on this object around each database call.
     */
    public static Object DB_LOCK = new Object();

    public SportClubDbHelper(Context context) {
        super(context, "sport_club.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Collection("
                + "key VARCHAR PRIMARY KEY, "
                + "type VARCHAR, " + "data VARCHAR, " + "time INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS TopicDetailId(_id integer auto_increment primary key,id INTEGER, userID varchar(128)  DEFAULT('unknown'))");
        db.execSQL("CREATE TABLE IF NOT EXISTS CommentsId(_id integer auto_increment primary key,id INTEGER , userID varchar(128)  DEFAULT('unknown'))");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
