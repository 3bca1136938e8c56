/*
 * Keeps queued analytics events in a local SQLite file, with one events table holding each event's
 * text data, timestamp, priority, retry count, status and type. onUpgrade drops that table.
 * deleteDatabase closes the helper before removing the file. hasEnoughSpace compares free storage
 * against the file's current size.
 */
package com.youzan.mobile.growinganalytics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.File
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.DEFAULT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.NOT_NULL
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.dropTable

internal class EventDatabase(ctx: Context, dbName: String) : ManagedSQLiteOpenHelper(ctx, dbName, EventColumns.cursorFactory()) {

    private val storageInfo: StorageInfo = StorageInfo.create(ctx)
    val databaseFile: File = ctx.getDatabasePath(dbName)

    override fun onCreate(database: SQLiteDatabase?) {
        // Passing false turns ifNotExists off, so the create fails if the table is already there.
        // Inserts that leave out priority, retryCount or status get 0, and inserts that leave out
        // type get 1.
        database?.createTable(Table.EVENTS.tableName(), false, EventColumns.id() to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                EventColumns.data() to TEXT + NOT_NULL,
                EventColumns.timestamp() to INTEGER + NOT_NULL,
                EventColumns.priority() to INTEGER + NOT_NULL + DEFAULT("0"),
                EventColumns.retryCount() to INTEGER + NOT_NULL + DEFAULT("0"),
                EventColumns.status() to INTEGER + NOT_NULL + DEFAULT("0"),
                EventColumns.type() to INTEGER + DEFAULT("1"))
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        database?.dropTable(Table.EVENTS.tableName())
    }

    fun deleteDatabase() {
        // Closing first releases the open connection before the file under it is removed.
        this.close()
        databaseFile.delete()
    }

    fun hasEnoughSpace(): Boolean {
        if (!databaseFile.exists()) {
            return true
        }
        // Takes the larger of the file system's usable space and StorageInfo's figure. For
        // example, 50 MB free against a 60 MB file gives false, and 60 MB free against that file
        // gives true. A file that does not exist yet always counts as enough space.
        val internalSpace = Math.max(
                databaseFile.usableSpace,
                storageInfo.availableSpace())
        return !(internalSpace < databaseFile.length())
    }

}
