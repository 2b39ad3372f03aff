/*
 * Backs a property with a preference whose key is the property's name, held in the
 * SharedPreferences that PrefsFileFactory supplies.
 */
package com.brarato.ui.form.create

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 以属性名为键读写偏好设置，读取时只接受布尔值
 */
class PrefDelegate(private val defaultValue: Any) : ReadWriteProperty<Any?, Any> {
    /**
     * The preferences are resolved on the first read or write, so constructing the delegate
     * touches no storage.
     */
    private val prefs by lazy(PrefsFileFactory)
    override fun getValue(thisRef: Any?, property: KProperty<*>): Any {
        // Each read fetches the whole stored map and looks up the name; a missing key or a stored
        // String, Int, Float or Long all fall back to defaultValue.
        val savedValue = prefs.all[property.name]
        return if (savedValue is Boolean) savedValue else defaultValue
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any) {
        // The runtime type picks the typed putter, and each write is committed with apply(), which
        // does not block; any other type throws.
        when (value) {
            is String -> {
                prefs.edit().putString(property.name, value).apply()
            }
            is Boolean -> {
                prefs.edit().putBoolean(property.name, value).apply()
            }
            is Int -> {
                prefs.edit().putInt(property.name, value).apply()
            }
            is Float -> {
                prefs.edit().putFloat(property.name, value).apply()
            }
            is Long -> {
                prefs.edit().putLong(property.name, value).apply()
            }
            else -> throw Exception("Unsupported Type")
        }
    }
}
