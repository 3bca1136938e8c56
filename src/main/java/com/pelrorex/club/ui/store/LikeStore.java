/*
 * Reads and writes like rows through the BaseDao's dbHelper, with one short open, use and close
 * cycle per call. Each call runs inside SportClubDbHelper.DB_LOCK, so access here is serialized
 * with every other holder of that lock. Failures are printed and swallowed: a failed insert simply
 * does nothing, and failed queries return false or an empty set.
 */
package com.pelrorex.club.ui.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrorex.club.ui.cache.BaseDao;
import com.pelrorex.club.ui.cache.SportClubDbHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The comments liked on this device, in the CommentsId table of sport_club.db: one row per like,
 * with the user id, or "unknown" for a guest.
 */
public final class LikeStore extends BaseDao {

    private static volatile LikeStore instance;

    private LikeStore(Context context) {
        super(context);
    }

    public static LikeStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LikeStore.class) {
                if (instance == null) {
                    // The application context is kept, so the instance holds no activity.
                    instance = new LikeStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void addLike(Long commentId, String userId) {
        synchronized (SportClubDbHelper.DB_LOCK) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                // Nothing here checks for an earlier like, so repeated calls add more rows unless
                // the table refuses them.
                db.execSQL("INSERT INTO CommentsId(id,userID) VALUES(?,?)", new Object[]{commentId, userId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
    }

    /** Whether anyone liked the comment on this device. */
    public boolean isLiked(String commentId) {
        boolean liked = false;
        synchronized (SportClubDbHelper.DB_LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                // Matches by comment id only, whoever the user is, and stops at the first row
                // found.
                cursor = db.rawQuery("SELECT id FROM CommentsId WHERE id = ?", new String[]{commentId});
                liked = cursor.moveToNext();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor and the database are closed in finally, also after an exception.
                closeQuietly(cursor, db);
            }
        }
        return liked;
    }

    /** The ids of the comments the user liked; empty on error. */
    public Set<Long> getLikedIds(String userId) {
        Set<Long> ids = new HashSet<Long>();
        synchronized (SportClubDbHelper.DB_LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery("SELECT id FROM CommentsId WHERE userID = ?", new String[]{userId});
                while (cursor.moveToNext()) {
                    // Ids are read as longs from the first column, and the set folds duplicate
                    // rows for the same comment into one entry.
                    ids.add(cursor.getLong(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor, db);
            }
        }
        return ids;
    }
}
