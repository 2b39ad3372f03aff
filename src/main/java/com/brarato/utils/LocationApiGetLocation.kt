/*
 * Fetches the current city from the backend in a fire-and-forget coroutine and saves it through
 * Configs. The caller gets nothing back and sees the result only by reading Configs later.
 */
package com.brarato.utils

import com.google.gson.Gson
import com.brarato.base.cache.Configs
import com.brarato.base.net.Net
import com.brarato.ext.toMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 说明：接口获取定位
 */
object LocationApi {

    /**
     * By default the city comes from the backend's location service.
     */
    fun getLocation(url: String = Net.BASE_URL + "commons/ip-location") {
        // The empty exception handler swallows network and parsing errors, so a failed call leaves
        // the stored city unchanged.
        GlobalScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            val body = Net.requestGet(url).string()
            val gson = Gson()
            val map: Map<String, String> = gson.toMap<String, String>(body)
            val status = map["status"]
            val city = map["city"]
            // Only status "1" counts as success; for example, a city of "杭州市" is saved as "杭州",
            // and a missing city is saved as an empty string.
            if (status == "1") {
                Configs.setCity(city?.replace("市", "") ?: "")//获取当前城市
            }
        }
    }
}
