/*
 * Records which topics a user has opened in the TopicDetailId table of "sport_club.db" and returns
 * them as a set of topic ids per user. Both methods lock on SportClubDbHelper.DB_LOCK, shared with
 * CollectionStore, and close the database afterwards.
 */
package com.pelrorex.club.ui.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class TopicDetailStore extends BaseDao {
    private static volatile TopicDetailStore instance = null;

    public static TopicDetailStore getInstance(Context context) {
        if (instance == null) {
            synchronized (TopicDetailStore.class) {
                if (instance == null) {
                    instance = new TopicDetailStore(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private TopicDetailStore(Context context) {
        super(context);
    }


    /**
     * This is a plain insert, so opening the same topic twice stores two rows, which loadTopicIds
     * folds into one set entry. A null userId is stored as NULL, not as the 'unknown' default.
     */
    public final void addTopicDetail(long topicId, String userId) {
        synchronized (SportClubDbHelper.DB_LOCK) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                db.execSQL("INSERT INTO TopicDetailId(id,userID) VALUES(?,?)", new Object[]{topicId, userId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
    }

    /**
     * Reads every row and filters by user in Java with TextUtils.equals, so a null userId matches
     * rows whose userID is NULL. If the query fails partway, the ids gathered so far are returned.
     */
    public final Set<Long> loadTopicIds(String userId) {
        Set<Long> list = new HashSet<Long>();

        synchronized (SportClubDbHelper.DB_LOCK) {

            Cursor cursor = null;
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getReadableDatabase();
                String sql = "select * from TopicDetailId";
                cursor = db.rawQuery(sql,
                        null);

                int index_type = cursor.getColumnIndex("id");
                int index_data = cursor.getColumnIndex("userID");

                while (cursor.moveToNext()) {
                    Long type = cursor.getLong(index_type);
                    String data = cursor.getString(index_data);

                    if(TextUtils.equals(userId,data )){
                        list.add(type);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor, db);
            }

        }

        return list;
    }
}
