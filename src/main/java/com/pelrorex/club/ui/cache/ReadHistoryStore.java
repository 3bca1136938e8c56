/*
 * Records which items the user has read in the ReadHistory table of "cache.db" and copies that
 * state back onto items about to be shown. markRead stores a type_id key for one item, and
 * fillReadStatus looks up the same key for each item in a list and sets its read flag. Both run
 * under CacheDbHelper.DB_LOCK and close the database when done.
 */
package com.pelrorex.club.ui.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.holder.HolderItem;

import java.util.List;

public class ReadHistoryStore {
    private static final String TAG = ReadHistoryStore.class.getSimpleName();

    private static volatile ReadHistoryStore instance = null;

    public static ReadHistoryStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ReadHistoryStore.class) {
                if (instance == null) {
                    instance = new ReadHistoryStore(context);
                }
            }
        }

        return instance;
    }

    private CacheDbHelper dbHelper;

    private ReadHistoryStore(Context context) {
        dbHelper = new CacheDbHelper(context.getApplicationContext());
    }

    /**
     * A null item is ignored. Marking an item again replaces its row, so each key is stored once,
     * and errors are dropped silently.
     */
    public final void markRead(BaseItem item) {
        if (item != null) {
            String type = item.getType();
            long id = item.getId();

            synchronized (CacheDbHelper.DB_LOCK) {
                String key = type + "_" + id;

                SQLiteDatabase db = null;

                try {
                    db = dbHelper.getWritableDatabase();
                    db.execSQL("INSERT OR REPLACE INTO ReadHistory(key) VALUES(?)",
                            new String[]{key});
                } catch (Exception e) {
                } finally {
                    closeDatabase(db);
                }
            }
        }
    }

    /**
     * A null list is ignored. Only holders whose data is a BaseItem are touched; all others keep
     * whatever flag they had.
     */
    public final void fillReadStatus(List<HolderItem> list) {
        if (list != null) {
            synchronized (CacheDbHelper.DB_LOCK) {
                SQLiteDatabase db = null;

                try {
                    db = dbHelper.getReadableDatabase();

                    // All per-item lookups run inside one transaction; nothing is written.
                    db.beginTransaction();

                    for (HolderItem holderItem : list) {
                        Object obj = holderItem.getData();
                        if (obj instanceof BaseItem) {
                            BaseItem item = (BaseItem) obj;

                            String type = item.getType();
                            long id = item.getId();
                            String key = type + "_" + id;

                            Cursor cursor = null;

                            // Finding a row sets the flag to true and finding none sets it to
                            // false, so an earlier true on the item is overwritten when its key
                            // has no row.
                            cursor = db.rawQuery("select key from ReadHistory where key =? limit 1",
                                    new String[]{key});
                            boolean isRead;
                            try {
                                isRead = cursor.moveToNext();
                            } finally {
                                cursor.close();
                            }

                            item.setRead(isRead);
                        }
                    }

                    // If a lookup throws, this line is skipped and the items already updated
                    // keep their flags.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    // Checking inTransaction keeps endTransaction from being called when opening
                    // the database or beginning the transaction failed.
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                    closeDatabase(db);
                }
            }
        }
    }

    private static void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }
}
