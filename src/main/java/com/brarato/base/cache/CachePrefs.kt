package com.brarato.base.cache

import android.content.SharedPreferences
import com.brarato.base.utils.prefFile

/**
 * The user's own data: cleared on logout.
 */
fun userCachePrefs(): SharedPreferences = prefFile("user_cache")

/**
 * Data of an account that is logged in but not yet let into the app.
 */
fun userTempCachePrefs(): SharedPreferences = prefFile("user_temp_cache")
