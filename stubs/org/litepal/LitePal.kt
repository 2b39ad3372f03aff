/*
 * Stand-in for LitePal's entry point (org.litepal.LitePal), which no registry serves: the calls
 * the app makes on its local tables, kept for real in Android's SQLite (see Store).
 */
package org.litepal

import android.content.Context
import org.litepal.crud.LitePalSupport
import org.litepal.crud.async.SaveExecutor
import org.litepal.crud.async.UpdateOrDeleteExecutor

object LitePal {

    /** Opens the database in the app's database folder; call once at the app's start. */
    @JvmStatic
    fun initialize(context: Context) = Store.init(context)

    /** All rows, or those with the given ids. */
    @JvmStatic
    fun <T> findAll(modelClass: Class<T>, vararg ids: Long): MutableList<T> =
        if (ids.isEmpty()) Store.find(modelClass, null, null, null, null).toMutableList()
        else Store.find(modelClass, null, arrayOf("id in (${ids.joinToString(",")})"), null, null).toMutableList()

    @JvmStatic
    fun <T> findFirst(modelClass: Class<T>): T? = Store.find(modelClass, null, null, "id asc", "1").firstOrNull()

    /** Deletes the rows that match the conditions (all rows without any); returns how many. */
    @JvmStatic
    fun deleteAll(modelClass: Class<*>, vararg conditions: String): Int = Store.deleteAll(modelClass, conditions)

    @JvmStatic
    fun <T : LitePalSupport> saveAll(collection: Collection<T>): Boolean = Store.saveAll(collection)

    @JvmStatic
    fun <T : LitePalSupport> saveAllAsync(collection: Collection<T>): SaveExecutor {
        val models = ArrayList<LitePalSupport>(collection)
        return SaveExecutor { Store.saveAll(models) }
    }

    @JvmStatic
    fun deleteAllAsync(modelClass: Class<*>, vararg conditions: String): UpdateOrDeleteExecutor {
        val copy = arrayOf(*conditions)
        return UpdateOrDeleteExecutor { Store.deleteAll(modelClass, copy) }
    }

    @JvmStatic
    fun where(vararg conditions: String): FluentQuery = FluentQuery().where(*conditions)

    @JvmStatic
    fun select(vararg columns: String): FluentQuery = FluentQuery().select(*columns)

    @JvmStatic
    fun order(column: String): FluentQuery = FluentQuery().order(column)
}
