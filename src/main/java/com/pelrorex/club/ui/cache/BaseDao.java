/*
 * Gives subclasses a helper for the database file "sport_club.db", shared SQL keyword fragments,
 * and close helpers that each data method calls in its finally block once its work is done.
 */
package com.pelrorex.club.ui.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {
	protected Context context = null;
	protected SportClubDbHelper dbHelper = null;

	protected String sqlSelectAll = "SELECT * FROM ";
	protected String sqlOrderBy = " ORDER BY ";
	protected String sqlDesc = " DESC";
	protected String sqlAsc = " ASC";
	protected String sqlWhere = " WHERE ";
	protected String sqlSelect = "SELECT ";
	protected String sqlFrom = " FROM ";
	protected String sqlAnd = " AND ";
	protected String sqlDeleteFrom = "DELETE FROM ";

	/**
	 * Builds the helper from whatever context the caller passes; the stores in this package hand
	 * in the application context.
	 */
	protected BaseDao(Context context) {
		dbHelper = new SportClubDbHelper(context);
		this.context = context;
	}

	protected static void closeQuietly(Cursor cursor, SQLiteDatabase database) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		if (database != null) {
			database.close();
		}
	}

	protected static void closeDatabase(SQLiteDatabase database) {
		if (database != null) {
			database.close();
		}
	}
}
