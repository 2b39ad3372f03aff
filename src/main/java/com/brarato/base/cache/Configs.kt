/*
 * Keeps app-wide settings in the private brarato_configs preferences: the first-launch flag, the
 * selected city (also copied into house, room and building keys), version, user agent, API host
 * and list layout. Every setter writes with apply(), so the write is asynchronous. Every getter
 * supplies a default when the key is missing.
 */
package com.brarato.base.cache

import android.content.Context

import com.brarato.base.context.AppProvider

object Configs {

    /**
     * Lazy, so AppProvider.context only has to be ready on first use.
     */
    private val prefs by lazy {
        AppProvider.context.getSharedPreferences("brarato_configs", Context.MODE_PRIVATE)
    }

    fun setFirstEnter() {
        prefs.edit().putBoolean("FirstEnter", false).apply()
    }

    fun isFirstEnter() = prefs.getBoolean("FirstEnter", true)

    /**
     * True while the package has never been updated, because an update moves lastUpdateTime past
     * firstInstallTime.
     */
    fun isFirstInstall(): Boolean {
        val packageInfo = AppProvider.context.packageManager.getPackageInfo(AppProvider.context.packageName, 0)
        return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
    }

    /**
     * 全局城市名称
     */
    fun setCity(city: String) {
        // The global city is copied into all three category keys, so a later setCityHouse,
        // setCityRoom or setCityBuilding overrides only that one category.
        prefs.edit().putString("city", city).apply()
        setCityHouse(city)
        setCityRoom(city)
        setCityBuilding(city)
    }

    fun getCity() = prefs.getString("city", "上海")!!

    fun setCityHouse(city: String) {
        prefs.edit().putString("city_house", city).apply()
    }

    fun getCityHouse() = prefs.getString("city_house", "上海")!!

    fun setCityRoom(city: String) {
        prefs.edit().putString("city_room", city).apply()
    }

    fun getCityRoom() = prefs.getString("city_room", "上海")!!

    fun setCityBuilding(city: String) {
        prefs.edit().putString("city_building", city).apply()
    }

    fun getCityBuilding() = prefs.getString("city_building", "上海")!!

    /**
     * 应用版本
     */
    fun setVersion(city: String) {
        prefs.edit().putString("Version", city).apply()
    }

    fun getVersion() = prefs.getString("Version", "")!!

    fun setVersionCode(versionCode: Int) {
        prefs.edit().putInt("VersionCode", versionCode).apply()
    }

    fun getVersionCode() = prefs.getInt("VersionCode", 0)


    /**
     * UserAgent
     */
    fun setUserAgent(agent: String) {
        prefs.edit().putString("UserAgent", agent).apply()
    }

    fun getUserAgent() = prefs.getString("UserAgent", "")!!

    /**
     * HOST
     */
    fun saveHost(host: String) {
        prefs.edit().putString("HOST", host).apply()
    }

    /**
     * A saved host wins; otherwise the built-in fallback address is used.
     */
    fun getHost() = prefs.getString("HOST", null) ?: "http://www-dev.example/api/v1/"

    /**
     * 列表展示布局方式
     */
    fun setHouseLayoutManager(isLinearLayout: Boolean) {
        prefs.edit().putBoolean("LinearLayout", isLinearLayout).apply()
    }

    fun getHouseLayoutManager() = prefs.getBoolean("LinearLayout", false)

}
