package com.brarato.ext

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The object as a Gson tree; it must serialise to a JSON object. */
fun Any.toJson(): JsonObject = Gson().toJsonTree(this).asJsonObject

fun String.toJsonObject(): JsonObject = JsonParser.parseString(this).asJsonObject

fun Any?.toJsonString(): String = Gson().toJson(this)

inline fun <reified K, reified V> Gson.toMap(json: String): Map<K, V> =
    fromJson(json, GsonType(Map::class.java, arrayOf(K::class.java, V::class.java)))
