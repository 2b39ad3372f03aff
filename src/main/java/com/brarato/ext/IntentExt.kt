/*
 * Reads typed values from an Intent out of one of three sources: the map under the "params" extra,
 * the data URI's query, or the plain extras. The get function picks the source. getList instead
 * decodes a JSON string when no params map is present, which is the format putList writes.
 */
package com.brarato.ext

import android.content.Intent
import com.google.gson.Gson
import com.idlefish.flutterboost.containers.BoostFlutterActivity

val Intent.params: Map<String, Any>?
    get() {
        return getSerializableExtra("params")?.let {
            (it as? BoostFlutterActivity.SerializableMap)?.map
        }
    }

inline fun <reified T> Intent.getList(key: String): List<T>? {
    return if (params == null) {
        val gson = Gson()
        val json = getString(key)
        if (T::class.java == Any::class.java) {
            throw IllegalArgumentException("Generic Type should not be Any!")
        }
        // getString returns an empty string when the key is missing or holds no String, so that
        // case gives an empty list instead of a parse.
        if (json.isEmpty()) {
            ArrayList()
        } else {
            gson.fromJson<ArrayList<T>>(json, GsonType(ArrayList::class.java, arrayOf(T::class.java)))
        }
    } else {
        params?.get(key)
            ?.takeIf { it is List<*> }
            ?.let {
                // Each element is cast to T; one mismatch makes the whole result null, never a
                // partial list.
                return@let try {
                    (it as List<Any>).map { any -> any as T }
                } catch (e: Throwable) {
                    null
                }
            }
    }
}

fun Intent.putList(key: String, list: List<Any?>): Intent {
    return putExtra(key, Gson().toJson(list))
}

// Looks the key up in the Flutter params first, then the data URI's query, then the extras.
fun Intent.get(key: String): Any? {
    return if (params != null) {
        params?.get(key)
    } else if (data != null) {
        data?.getQueryParameter(key) ?: extras?.get(key)
    } else {
        extras?.get(key)
    }
}

inline fun <reified T> Intent.getExtra(key: String): T = get(key) as T

/**
 * These getters return the default when the value is absent or has another type, e.g. a value
 * taken from the URI query is a String, so getInt gives 0.
 */
fun Intent.getInt(key: String, defaultValue: Int = 0): Int =
    get(key) as? Int ?: defaultValue

fun Intent.getString(key: String, defaultValue: String = ""): String =
    get(key) as? String ?: defaultValue

fun Intent.getBoolean(key: String, defaultValue: Boolean = false): Boolean =
    get(key) as? Boolean ?: defaultValue

fun Intent.getDouble(key: String, defaultValue: Double = 0.0): Double =
    get(key) as? Double ?: defaultValue

fun Intent.getFloat(key: String, defaultValue: Float = 0f): Float =
    get(key) as? Float ?: defaultValue


fun Intent.getLong(key: String, defaultValue: Long = 0): Long =
    get(key) as? Long ?: defaultValue
