/*
 * Caches category name and tag pairs in the Category table of "cache.db" through one process-wide
 * instance. saveCategories writes rows one at a time, loadCategories reads every row back into
 * CategoryItem objects, and clearCategories empties the table. Each call opens the database, works
 * under CacheDbHelper.DB_LOCK and closes the database before returning.
 */
package com.pelrorex.club.ui.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrorex.club.ui.bean.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryStore {
    private static final String TAG = CategoryStore.class.getSimpleName();

    private static volatile CategoryStore instance = null;

    /**
     * Double-checked locking on the volatile field builds one instance, so the context given on
     * the first call is the only one used.
     */
    public static CategoryStore getInstance(Context context) {
        if (instance == null) {
            synchronized (CategoryStore.class) {
                if (instance == null) {
                    instance = new CategoryStore(context);
                }
            }
        }
        return instance;
    }

    private CacheDbHelper dbHelper;

    private CategoryStore(Context context) {
        dbHelper = new CacheDbHelper(context.getApplicationContext());
    }

    /**
     * A null list is ignored. Each item gets its own lock, open and close, so other stores' calls
     * can run between items, and a failing insert is dropped silently while the loop goes on. Only
     * _id is unique in Category, so saving the same name and tag twice adds a second row rather
     * than replacing the first.
     */
    public final void saveCategories(List<CategoryItem> categoryList) {
        if (categoryList != null) {
            for (int i = 0; i < categoryList.size(); i++) {
                String name = categoryList.get(i).getName();
                long tag = categoryList.get(i).getTag();

                synchronized (CacheDbHelper.DB_LOCK) {
                    String key = name + "_" + tag;
                    SQLiteDatabase db = null;

                    try {
                        db = dbHelper.getWritableDatabase();
                        // The tag is stored as its decimal text, e.g. 42 becomes "42", which
                        // loadCategories parses back with Long.parseLong.
                        db.execSQL(
                                "INSERT OR REPLACE INTO Category(name,tag) "
                                        + "VALUES(?,?)",
                                new String[]{
                                        name,
                                        String.valueOf(tag)});
                    } catch (Exception e) {
                    } finally {
                        closeDatabase(db);
                    }
                }
            }
        }
    }

    public final void clearCategories() {
        synchronized (CacheDbHelper.DB_LOCK) {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getReadableDatabase();
                // An empty where clause makes SQLiteDatabase.delete remove every row.
                database.delete("Category", "", new String[0]);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(null, database);
            }
        }
    }

    public final List<CategoryItem> loadCategories() {
        List<CategoryItem> list = new ArrayList<CategoryItem>();

        synchronized (CacheDbHelper.DB_LOCK) {
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getReadableDatabase();
                String sql = "select * from Category";
                cursor = database.rawQuery(sql, new String[0]);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CategoryItem item = new CategoryItem();
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String tag = cursor.getString(cursor.getColumnIndex("tag"));

                        item.setName(name);
                        // A tag that is not a decimal number throws here; the outer catch then
                        // ends the loop, and the items read so far are returned.
                        item.setTag(Long.parseLong(tag));

                        list.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor, database);
            }
        }

        return list;
    }

    private static void closeQuietly(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (database != null) {
            database.close();
        }
    }

    private static void closeDatabase(SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }
}
