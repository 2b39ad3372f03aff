/*
 * Plays a raw sound resource through one shared MediaPlayer. Each start resets the player, so a
 * new call stops any sound still playing. It then loads the resource by its android.resource URI
 * and starts playback once asynchronous preparation finishes. The audio stream is picked only when
 * the player is created, by probing a system property through the getprop command.
 */
package com.brarato.modules.message.utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object MediaPlayerRawUtils {
    private var mediaPlayer: MediaPlayer? = null
    fun start(context: Context, rawUri: Int) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setAudioStreamType(if (isSmartisan) AudioManager.STREAM_RING else AudioManager.STREAM_MUSIC)
            }
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(
                context,
                Uri.parse("android.resource://" + context.packageName + "/" + rawUri)
            )
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener { obj: MediaPlayer -> obj.start() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 判断是否锤子手机
     *
     * @return 锤子手机返回true, 否则false.
     */
    private val isSmartisan: Boolean
        get() {
            val prop = getProp("ro.smartisan.version")
            // True only when the property reads back as a non-empty line.
            return !(prop == null || prop.isEmpty())
        }

    /**
     * 获取系统属性
     *
     * @param property 属性key
     * @return 属性值
     */
    private fun getProp(property: String): String? {
        var reader: BufferedReader? = null
        return try {
            // Reads only the first output line, and a failing exec or read yields null.
            val process = Runtime.getRuntime().exec("getprop $property")
            reader = BufferedReader(InputStreamReader(process.inputStream), 1024)
            reader.readLine()
        } catch (e: IOException) {
            null
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

}
