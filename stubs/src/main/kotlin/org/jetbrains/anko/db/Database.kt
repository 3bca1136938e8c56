// Stand-in for Anko's SQLite helpers (org.jetbrains.anko.db, not served): the column types, the table DSL and the open helper that the analytics SDK calls.
package org.jetbrains.anko.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** A column's type with its modifiers, as it is written in CREATE TABLE. */
class SqlType internal constructor(private val definition: String) {
    operator fun plus(modifier: SqlTypeModifier): SqlType = SqlType("$definition ${modifier.definition}")

    override fun toString(): String = definition
}

class SqlTypeModifier internal constructor(internal val definition: String)

val INTEGER: SqlType = SqlType("INTEGER")
val TEXT: SqlType = SqlType("TEXT")
val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifier("PRIMARY KEY")
val NOT_NULL: SqlTypeModifier = SqlTypeModifier("NOT NULL")
val AUTOINCREMENT: SqlTypeModifier = SqlTypeModifier("AUTOINCREMENT")

/** A column default; the value is written as given (callers pass literals such as "0"). */
fun DEFAULT(value: String): SqlTypeModifier = SqlTypeModifier("DEFAULT $value")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL(columns.joinToString(", ", "CREATE TABLE $ifNot`${tableName.replace("`", "``")}`(", ")") { "${it.first} ${it.second}" })
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`${tableName.replace("`", "``")}`")
}

/** An open helper whose subclasses give onCreate and onUpgrade. */
abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory? = null,
                                       version: Int = 1) : SQLiteOpenHelper(ctx, name, factory, version)
