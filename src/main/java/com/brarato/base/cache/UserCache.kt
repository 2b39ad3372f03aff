/*
 * Stores the logged-in user's token, demo flag, ids, super flag, avatar, name and phone in the
 * prefs from userCachePrefs, which are created lazily on first use. clear wipes all of them at
 * once.
 */
package com.brarato.base.cache

object UserCache {

    private val prefs by lazy { userCachePrefs() }


    /**
     * 缓存用户token
     */
    fun saveToken(token: String?) {
        // A null token is ignored and any saved token stays in place; clearToken is what removes
        // it.
        token?.let {
            prefs.edit().putString("KEY_TOKEN", it).apply()
        }
    }

    fun getToken(): String {
        return prefs.getString("KEY_TOKEN", "") ?: ""
    }

    /**
     * 清除token
     */
    fun clearToken() {
        prefs.edit().remove("KEY_TOKEN").apply()
    }

    /**
     * 设置演示模式
     */
    fun setDemo(isDemo: Boolean) {
        prefs.edit().putBoolean("IS_DEMO", isDemo).apply()
    }

    fun isDemo() = prefs.getBoolean("IS_DEMO", false)


    fun setUserId(userId: Int) {
        prefs.edit().putInt("userId", userId).apply()
    }

    /**
     * Returns 0 until an id is saved.
     */
    fun getUserId() = prefs.getInt("userId", 0)

    fun setCompanyId(companyId: Int) {
        prefs.edit().putInt("companyId", companyId).apply()
    }

    fun getCompanyId() = prefs.getInt("companyId", 0)

    fun setEmployeeId(employeeId: Int) {
        prefs.edit().putInt("employeeId", employeeId).apply()
    }

    fun getEmployeeId() = prefs.getInt("employeeId", 0)

    fun setSuperFlag(flag: Int) {
        prefs.edit().putInt("superFlag", flag).apply()
    }

    /**
     * Only a stored flag of 1 counts; the default 0 and any other value return false.
     */
    fun isSuperMaster() = prefs.getInt("superFlag", 0) == 1

    fun setPhoto(photo: String?) {
        // Storing null removes the key, so getPhoto then returns the empty default. The same holds
        // for name and phone.
        prefs.edit().putString("photoAvatar", photo).apply()
    }

    fun getPhoto() = prefs.getString("photoAvatar", "")!!

    fun setUserName(userName: String?) {
        prefs.edit().putString("userName", userName).apply()
    }

    fun getUserName() = prefs.getString("userName", "")!!

    fun setUserPhone(userPhone: String?) {
        prefs.edit().putString("userPhone", userPhone).apply()
    }

    fun getUserPhone() = prefs.getString("userPhone", "")!!

    fun clear() {
        prefs.edit().clear().apply()
    }

}
