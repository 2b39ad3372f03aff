package com.brarato.ext

import com.google.gson.JsonObject

/**
 * Reads of a JSON object's members: null when the key is absent or JSON null.
 */
fun JsonObject.getInt(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt

fun JsonObject.getFloat(key: String): Float? = get(key)?.takeUnless { it.isJsonNull }?.asFloat

fun JsonObject.getString(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
