/*
 * Manages a ".temp" folder under the app's external cache directory. createFile and saveRotateTemp
 * create the folder when it is missing. clear deletes the folder and everything in it.
 */
package com.brarato.utils

import android.graphics.Bitmap
import com.brarato.base.context.AppProvider
import com.brarato.ext.save
import java.io.File

object TempDir {
    private val tempDir = File(AppProvider.context.externalCacheDir, ".temp/")

    fun createFile(fileName: String): File {
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        return File(tempDir, fileName)
    }

    /**
     * Keeps the keys of the input map in the result, so callers can match each file to its bitmap.
     */
    fun saveRotateTemp(map: Map<Int, Bitmap>): Map<Int, File> {
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        val imgMap = HashMap<Int, File>()
        map.forEach {
            // Names come from the current time in milliseconds and the map key.
            val name = System.currentTimeMillis().toString() + "_" + it.key + ".png"
            val imgFile = File(tempDir, name)
            // A bitmap that fails to save is left out of the result, so the returned map can be
            // smaller than the input.
            if (it.value.save(imgFile)) {
                imgMap[it.key] = imgFile
            }
        }
        return imgMap
    }

    fun clear() {
        if (tempDir.exists()) {
            tempDir.deleteRecursively()
        }
    }
}
