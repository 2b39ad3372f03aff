/*
 * Stores three first-run flags in the app's default SharedPreferences; each reads true until false
 * is written, and the preferences handle is opened lazily on first access.
 */
package com.brarato.cache

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.brarato.base.context.AppProvider

object GuideCache {

    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(AppProvider.context)
    }

    var isHouseFirst: Boolean
        get() = prefs.getBoolean("IS_HOUSE_FIRST", true)
        set(value) = prefs.edit().putBoolean("IS_HOUSE_FIRST", value).apply()

    var isEstateFirst: Boolean
        get() = prefs.getBoolean("IS_ESTATE_FIRST", true)
        set(value) = prefs.edit().putBoolean("IS_ESTATE_FIRST", value).apply()

    var isHomeFirst: Boolean
        get() = prefs.getBoolean("IS_HOME_FIRST", true)
        set(value) = prefs.edit().putBoolean("IS_HOME_FIRST", value).apply()

    /**
     * Wipes every key in the default preferences file, not only these flags, so all three read
     * true again.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

}
