/*
 * Holds the theme colour and the theme JSON in the theme preferences, falling back to the primary
 * colour resource when nothing is saved. setThemeData stores new JSON and derives primary from its
 * themeBgColor.
 */
package com.brarato.base.cache

import android.graphics.Color

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.brarato.base.R
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.clearPref
import com.brarato.base.utils.pref

import org.json.JSONObject

object ThemeCache {

    private const val prefName = "theme"

    /**
     * Read when ThemeCache is first touched, not lazily, so AppProvider.context must be ready by
     * then.
     */
    private val defPrimary = ContextCompat.getColor(AppProvider.context, R.color.primary)

    private val defTheme by lazy {
        val map = hashMapOf<String, String>()
        // 主题文字色
        map["themeTextColor"] = "#FFFFFFFF"
        map["themeBgColor"] = getHexThemeColor()
        return@lazy Gson().toJson(map)
    }

    /**
     * 主题色缓存
     */
    var primary by pref(prefName, "THEME_BG_COLOR", defPrimary)

    /**
     * 主题数据缓存
     */
    private var themeJson by pref(prefName, "THEME_DATA", defTheme)


    fun setThemeData(themeData: String) {
        // The JSON is stored before parsing. If it is malformed or lacks themeBgColor, the
        // exception leaves primary unchanged.
        this.themeJson = themeData
        val theme = JSONObject(themeData)
        val themeBgColor = theme.optString("themeBgColor")
        this.primary = Color.parseColor(themeBgColor)
    }

    fun getThemeData() = themeJson

    fun getDefaultThemeData() = defTheme


    /**
     * Builds #aarrggbb in lowercase. For example, ARGB (255, 16, 5, 200) gives ff, 10, 05 and c8,
     * so the result is #ff1005c8.
     */
    internal fun getHexThemeColor(): String {
        val color = ContextCompat.getColor(AppProvider.context, R.color.primary)
        var alpha = Integer.toHexString(Color.alpha(color))
        alpha = completedLength(alpha)
        var red = Integer.toHexString(Color.red(color))
        red = completedLength(red)
        var green = Integer.toHexString(Color.green(color))
        green = completedLength(green)
        var blue = Integer.toHexString(Color.blue(color))
        blue = completedLength(blue)
        return "#$alpha$red$green$blue"
    }

    /**
     * Channels run from 0 to 255, so padding a single digit always yields two.
     */
    private fun completedLength(colorStr: String): String {
        var len = colorStr
        if (len.length == 1) {
            len = "0$len"
        }
        return len
    }

    fun clear() {
        clearPref(prefName)
    }

}
