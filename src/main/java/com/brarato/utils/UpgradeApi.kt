package com.brarato.utils

import retrofit2.http.GET

/**
 * 版本更新
 */
interface UpgradeApi {

    /**
     * The newest release of the Android app
     */
    @GET("commons/app-version?platform=android")
    suspend fun checkUpdate(): UpgradeInfo
}
