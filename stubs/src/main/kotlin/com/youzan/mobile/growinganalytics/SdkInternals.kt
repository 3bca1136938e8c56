// Stand-in for the Youzan analytics SDK's internals that its sources here call but that are not among them (not served): the event, log settings, the events table's names, storage and network checks.
package com.youzan.mobile.growinganalytics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager

/** One queued event; skip marks an event that is not to be sent. */
class AnalyticsEvent(val skip: Boolean = false)

/** Debug logging is off unless a level above NONE is set. */
object LogConfig {
    enum class LogLevel { NONE, DEBUG }

    @JvmField
    val TAG = "GrowingAnalytics"

    @JvmField
    var level = LogLevel.NONE

    @JvmStatic
    fun isDebug(): Boolean = level != LogLevel.NONE
}

/** The tables of the events database. */
enum class Table(private val table: String) {
    EVENTS("events");

    fun tableName(): String = table
}

/** The columns of the events table; rows are read with the default cursors. */
object EventColumns {
    fun cursorFactory(): SQLiteDatabase.CursorFactory? = null
    fun id() = "_id"
    fun data() = "data"
    fun timestamp() = "timestamp"
    fun priority() = "priority"
    fun retryCount() = "retry_count"
    fun status() = "status"
    fun type() = "type"
}

/** Free space where the app keeps its files. */
class StorageInfo private constructor(private val context: Context) {
    fun availableSpace(): Long = context.filesDir.usableSpace

    companion object {
        fun create(context: Context) = StorageInfo(context)
    }
}

/** Whether a network is connected (or connecting). */
fun isNetworkAvailable(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return cm.activeNetworkInfo?.isConnectedOrConnecting ?: false
}
