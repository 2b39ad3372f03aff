/*
 * Reads and writes SharedPreferences through AppProvider's context and backs Kotlin delegated
 * properties with them; the typed getter or setter is chosen from the runtime type of the default,
 * or of the value written.
 */
package com.brarato.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.brarato.base.context.AppProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun prefFile(name: String): SharedPreferences =
    AppProvider.context.getSharedPreferences(name, Context.MODE_PRIVATE)

fun clearPref(name: String) {
    // Removes every key of the file; apply writes to disk in the background.
    prefFile(name).edit().clear().apply()
}

/**
 * A property kept in the app's default preferences file under the property's name.
 */
fun <T> pref(default: T): ReadWriteProperty<Any?, T> = Pref(null, null, default)

/**
 * A property kept in preferences file [name] under [key].
 */
fun <T> pref(name: String, key: String, default: T): ReadWriteProperty<Any?, T> = Pref(name, key, default)

private class Pref<T>(val name: String?, val key: String?, val default: T) : ReadWriteProperty<Any?, T> {

    // Lazy: the file is opened on first access, not when the delegate is made.
    private val prefs by lazy { prefFile(name ?: AppProvider.context.packageName + "_preferences") }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val k = key ?: property.name
        // Dispatch is on the default's type, so a null default, or one of another type, throws on
        // read.
        return when (default) {
            is Int -> prefs.getInt(k, default)
            is Long -> prefs.getLong(k, default)
            is Float -> prefs.getFloat(k, default)
            is Boolean -> prefs.getBoolean(k, default)
            is String -> prefs.getString(k, default)
            else -> throw IllegalArgumentException("pref of this type is not supported")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val k = key ?: property.name
        // The inner apply is Kotlin's scope function; the trailing apply() is the editor's
        // asynchronous write, and a throw in the when leaves nothing written.
        prefs.edit().apply {
            when (value) {
                is Int -> putInt(k, value)
                is Long -> putLong(k, value)
                is Float -> putFloat(k, value)
                is Boolean -> putBoolean(k, value)
                is String -> putString(k, value)
                else -> throw IllegalArgumentException("pref of this type is not supported")
            }
        }.apply()
    }
}
