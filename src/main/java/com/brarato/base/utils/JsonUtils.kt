package com.brarato.base.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object JsonUtils {

    /**
     * The object's fields as a map, through its Gson form (so @SerializedName names are used).
     */
    @JvmStatic
    fun objectToMap(obj: Any): Map<String, Any?> {
        val gson = Gson()
        return gson.fromJson(gson.toJson(obj), object : TypeToken<Map<String, Any?>>() {}.type)
    }
}
