package com.brarato.base.utils

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * A Java-serialisation cache of objects, one file per key in the app's files folder.
 */
object ObjectWriter {

    private fun file(context: Context, key: String) = File(context.filesDir, "obj_$key")

    /**
     * The object stored under [key], or null if there is none or it can't be read.
     */
    @JvmStatic
    fun read(context: Context, key: String): Any? {
        val file = file(context, key)
        if (!file.exists()) return null
        return try {
            ObjectInputStream(file.inputStream()).use { it.readObject() }
        } catch (e: Exception) {
            LogUtil.e("ObjectWriter", e.toString())
            null
        }
    }

    @JvmStatic
    fun write(context: Context, obj: Any?, key: String) {
        try {
            ObjectOutputStream(file(context, key).outputStream()).use { it.writeObject(obj) }
        } catch (e: Exception) {
            LogUtil.e("ObjectWriter", e.toString())
        }
    }

    @JvmStatic
    fun delete(context: Context, key: String) {
        file(context, key).delete()
    }
}
