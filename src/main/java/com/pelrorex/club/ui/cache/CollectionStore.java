/*
 * Keeps the user's collected items in the Collection table of "sport_club.db", one row per item
 * keyed by its type and id joined with an underscore, e.g. type "video" and id 7 give "video_7".
 * addCollection stores the item as JSON with a timestamp, isCollected and removeCollection look up
 * that same key, and loadCollections pages through rows newest first and rebuilds them through
 * ItemParser. Every database call runs under SportClubDbHelper.DB_LOCK, shared with
 * TopicDetailStore, and closes the database before it returns.
 */
package com.pelrorex.club.ui.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.ui.home.ItemParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionStore extends BaseDao {

    private static final String TAG = CollectionStore.class.getSimpleName();

    private static volatile CollectionStore instance = null;

    private CollectionStore(Context context) {
        super(context);
    }

    /**
     * The application context is kept, so the single instance does not hold on to an activity.
     */
    public static CollectionStore getInstance(Context context) {
        if (instance == null) {
            synchronized (CollectionStore.class) {
                if (instance == null) {
                    instance = new CollectionStore(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Returns false both when no row has the key and when the query throws.
     */
    public final boolean isCollected(String type, long id) {
        boolean exist = false;
        String key = type + "_" + id;

        synchronized (SportClubDbHelper.DB_LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                String sql = "select * from Collection where key =?";
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[]{key});
                if (cursor.moveToNext()) {
                    exist = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor, db);
            }
        }

        return exist;
    }

    /**
     * Deleting a key that is absent changes nothing and raises no error.
     */
    public final void removeCollection(String type, long id) {
        String key = type + "_" + id;

        synchronized (SportClubDbHelper.DB_LOCK) {
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getWritableDatabase();
                db.execSQL("delete from Collection where key =?", new String[]{key});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase(db);
            }
        }
    }

    /**
     * A null item is ignored. Collecting an item again replaces its row, since key is the primary
     * key, and renews its time, which moves it to the top of loadCollections.
     */
    public final void addCollection(BaseItem item) {
        if (item != null) {
            String type = item.getType();
            long id = item.getId();
            String key = type + "_" + id;

            // Any field named tags or popularity, at any nesting depth of the item, is left out of
            // the stored JSON.
            Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public final boolean shouldSkipField(FieldAttributes f) {
                    return TextUtils.equals(f.getName(), "tags")
                            || TextUtils.equals(f.getName(), "popularity");
                }

                @Override
                public final boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();
            String data = gson.toJson(item);

            synchronized (SportClubDbHelper.DB_LOCK) {
                SQLiteDatabase db = null;

                try {
                    db = dbHelper.getWritableDatabase();
                    db.execSQL(
                            "INSERT OR REPLACE INTO Collection(key,type,data,time) " +
                                    "VALUES(?,?,?,?)",
                            new String[]{
                                    key,
                                    type,
                                    data,
                                    String.valueOf(System.currentTimeMillis())});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeDatabase(db);
                }
            }
        }
    }

    /**
     * offset counts rows, not pages: each call returns at most 20 items, so offset 0 gives the
     * newest 20 and offset 20 gives the next 20.
     */
    public final List<HolderItem> loadCollections(int offset) {
        List<HolderItem> list = new ArrayList<HolderItem>();

        synchronized (SportClubDbHelper.DB_LOCK) {

            Cursor cursor = null;
            SQLiteDatabase db = null;

            try {
                db = dbHelper.getReadableDatabase();
                String sql = "select * from Collection ORDER BY time DESC LIMIT ? OFFSET ?";
                cursor = db.rawQuery(sql,
                        new String[]{String.valueOf(20), String.valueOf(offset)});

                int index_type = cursor.getColumnIndex("type");
                int index_data = cursor.getColumnIndex("data");
                int index_time = cursor.getColumnIndex("time");

                while (cursor.moveToNext()) {
                    long time = cursor.getLong(index_time);
                    String type = cursor.getString(index_type);
                    String data = cursor.getString(index_data);

                    // Rows whose data is not valid JSON are logged and skipped, and rows that
                    // ItemParser turns into null are dropped, so a page can hold fewer than 20
                    // items even when more rows follow.
                    try {
                        HolderItem holderItem = ItemParser.parseItem(new JSONObject(data));
                        if (holderItem != null) {
                            list.add(holderItem);
                        }
                    } catch (JSONException e) {
                        Logger.warnWithThrowable("dev", " >>> ", e);
                    }
                }

            } finally {
                // There is no catch here, so a database error reaches the caller after the cursor
                // and database are closed.
                closeQuietly(cursor, db);
            }

        }

        return list;
    }
}
