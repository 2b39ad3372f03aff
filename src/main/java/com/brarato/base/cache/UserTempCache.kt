/*
 * Keeps a token and an activity flag in a store from userTempCachePrefs, separate from UserCache,
 * with the same null-ignoring writes.
 */
package com.brarato.base.cache

object UserTempCache {

    private val prefs by lazy { userTempCachePrefs() }

    fun saveToken(token: String?) {
        token?.let {
            prefs.edit().putString("KEY_TOKEN", it).apply()
        }
    }

    fun getToken(): String {
        return prefs.getString("KEY_TOKEN", "") ?: ""
    }

    fun clearToken() {
        prefs.edit().remove("KEY_TOKEN").apply()
    }

    fun saveActivityFlag(userType: Int?) {
        userType?.let {
            prefs.edit().putInt("KEY_TEMP_ACTIVITY_FLAG", it).apply()
        }
    }

    fun getActivityFlag(): Int {
        // -1 means no flag has been saved; a null flag never overwrites an existing one.
        return prefs.getInt("KEY_TEMP_ACTIVITY_FLAG", -1)
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
