package com.brarato.service.entity.litepal

import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

/**
 * 系统配置 (settings list "config"): a value (name) by its key.
 */
class ConfigData : LitePalSupport() {
    var key: String? = null
    var name: String? = null

    companion object {
        private const val KEY_TAPP_BASE_URL = "tappBaseUrl"

        /** The stored value of a config key, or null when the list has no such key. */
        @JvmStatic
        fun valueOf(key: String): String? =
            LitePal.where("key = ?", key).findFirst(ConfigData::class.java)?.name

        /** Base url of the tenant web pages (house detail, share); empty until the config list is loaded. */
        @JvmStatic
        val tappBaseUrl: String
            get() = valueOf(KEY_TAPP_BASE_URL).orEmpty()
    }
}
