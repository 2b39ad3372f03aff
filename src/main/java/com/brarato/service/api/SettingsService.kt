/*
 * Retrofit GET endpoints for settings, preferences and area data. Each returns an RxJava
 * Observable that sends its request only once subscribed.
 */
package com.brarato.service.api

import com.brarato.service.entity.response.CityAreaResponse
import com.brarato.service.entity.response.PreferencesResponse
import com.brarato.service.entity.response.SettingsListResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface SettingsService {

    /**
     * 获取配置
     */
    @GET("commons/getsettings_hashlist")
    fun getSettingsHasHList(): Observable<Map<String, String>>

    /**
     * 获得用户偏好设置
     */
    @GET("users/preferences")
    fun getPreferences(): Observable<PreferencesResponse>

    /**
     * 获取信息配置
     */
    @GET("commons/settings_list")
    fun getSettingsList(@Query("typeList") type: List<String>): Observable<SettingsListResponse>


    /**
     * 获取城市区域列表
     */
    @GET("commons/areas_list")
    fun getCityAreaList(@Query("cityList") code: List<String>): Observable<CityAreaResponse>
}
