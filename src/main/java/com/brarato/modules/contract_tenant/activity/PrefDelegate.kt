/*
 * Backs a Kotlin property with a shared preferences file, using the property's name as the key. A
 * read returns the stored value only when it is an instance of the default's runtime class, so a
 * null default always reads as null. A write picks the typed editor call from the value's type and
 * applies it asynchronously.
 */
package com.brarato.modules.contract_tenant.activity

import android.content.SharedPreferences
import com.brarato.base.utils.prefFile
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefDelegate<T>(private val defaultValue: T) : ReadWriteProperty<Any?, T> {
    /**
     * Opened on first access, so the file is not touched until the property is first read or
     * written.
     */
    private val prefs: SharedPreferences by lazy { prefFile("yxr_prefs") }
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val value = prefs.all[property.name]
        // a stored value of another type than the default falls back to the default
        return if (defaultValue != null && (defaultValue as Any).javaClass.isInstance(value)) value as T else defaultValue
    }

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
