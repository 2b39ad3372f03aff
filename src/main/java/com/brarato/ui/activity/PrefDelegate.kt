/*
 * Stores a property's value in the "yxr_prefs" preference file, under the property's name as key.
 * Reads return defaultValue when the key is absent or holds another type. Writes support String,
 * Boolean, Int, Float and Long, and any other type throws.
 */
package com.brarato.ui.activity

import com.brarato.base.utils.prefFile
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefDelegate<T>(
    private val defaultValue: T
) : ReadWriteProperty<Any?, T> {

    /**
     * The file is opened on first read or write, not at construction.
     */
    private val prefs by lazy {
        prefFile("yxr_prefs")
    }

    /**
     * With a null defaultValue, every read returns null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val res: Any? = prefs.all[property.name]
        // A missing key, or a stored value of another type than defaultValue, yields defaultValue.
        return if (defaultValue != null && (defaultValue as Any).javaClass.isInstance(res)) res as T else defaultValue
    }

    /**
     * Each write uses a new editor with apply(), which saves asynchronously.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        when (value) {
            is String -> prefs.edit().putString(property.name, value).apply()
            is Boolean -> prefs.edit().putBoolean(property.name, value).apply()
            is Int -> prefs.edit().putInt(property.name, value).apply()
            is Float -> prefs.edit().putFloat(property.name, value).apply()
            is Long -> prefs.edit().putLong(property.name, value).apply()
            else -> throw Exception("Unsupported Type")
        }
    }

}
