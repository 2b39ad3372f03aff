package com.brarato.modules.meter.service.api

import com.brarato.modules.meter.service.entity.DeviceListResponse
import com.brarato.modules.meter.service.entity.DeviceLockAuthResponse
import com.brarato.modules.meter.service.entity.DeviceLockStatusResponse
import com.brarato.modules.meter.service.entity.DeviceTypeCountResponse
import com.brarato.service.entity.response.BaseEntity
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.HouseCountResponse
import com.brarato.service.entity.response.LockAuthType
import com.brarato.service.entity.response.MeterConvergeInfoResponse
import com.brarato.service.entity.response.RechargeRecorder
import com.brarato.service.entity.response.SlideContentResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 智能设备：门锁、电表、冷水表、热水表
 */
@JvmSuppressWildcards
interface DeviceService {

    /**
     * 各类设备的数量
     */
    @GET("devices/type-count")
    fun getDeviceType(): Observable<BaseEntity<DeviceTypeCountResponse>>

    /**
     * 装有某类设备的整租、合租、独栋房源数
     */
    @GET("devices/{type}/house-count")
    fun geHouseType(@Path("type") type: Int): Observable<HouseCountResponse>

    /**
     * 装有某类设备的小区
     */
    @GET("devices/{type}/estates")
    fun getEstates(@Path("type") type: Int, @Query("bizType") bizType: Int): Observable<CommonResponse<SlideContentResponse>>

    @GET("locks")
    fun getLocks(@QueryMap map: Map<String, Any>): Observable<DeviceListResponse>

    @GET("ele-meters")
    fun getEleMeters(@QueryMap map: Map<String, Any>): Observable<DeviceListResponse>

    @GET("water-meters")
    fun getWaterMeters(@QueryMap map: Map<String, Any>): Observable<DeviceListResponse>

    @GET("hot-water-meters")
    fun getWaterHotMeters(@QueryMap map: Map<String, Any>): Observable<DeviceListResponse>

    /**
     * 远程开锁
     */
    @POST("locks/{id}/remote-open")
    fun lockRemoteOpen(@Path("id") lockId: Int): Observable<ResponseBody>

    /**
     * 门锁状态
     */
    @GET("locks/{id}/status")
    fun lockStatus(@Path("id") lockId: Int): Observable<DeviceLockStatusResponse>

    /**
     * 合闸/拉闸：[action] 为 switch-on 或 switch-off
     */
    @PUT("ele-meters/{id}/{action}")
    fun eleSwitch(@Path("id") id: Int, @Path("action") action: String): Observable<ResponseBody>

    @PUT("water-meters/{id}/{action}")
    fun waterSwitch(@Path("id") id: Int, @Path("action") action: String): Observable<ResponseBody>

    @PUT("hot-water-meters/{id}/{action}")
    fun hotWaterSwitch(@Path("id") id: Int, @Path("action") action: String): Observable<ResponseBody>

    @GET("water-meters/{id}")
    fun codeWaterMeterInfo(@Path("id") meterId: Int): Observable<MeterConvergeInfoResponse>

    @GET("hot-water-meters/{id}")
    fun hotWaterMeterInfo(@Path("id") meterId: Int): Observable<MeterConvergeInfoResponse>

    @GET("ele-meters/{id}")
    fun eleMeterInfo(@Path("id") meterId: Int): Observable<MeterConvergeInfoResponse>

    /**
     * 读表扣费
     */
    @POST("water-meters/values/{id}/reading")
    fun readingColdWater(@Path("id") meterValueId: Long): Observable<ResponseBody>

    @POST("hot-water-meters/values/{id}/reading")
    fun readingHotWater(@Path("id") meterValueId: Long): Observable<ResponseBody>

    @POST("ele-meters/values/{id}/reading")
    fun readingElectric(@Path("id") meterValueId: Long): Observable<ResponseBody>

    /**
     * 租客充值记录
     */
    @GET("water-meters/{id}/recharge-records")
    fun coldWaterRecorder(@Path("id") meterId: Int, @QueryMap params: Map<String, Any>): Observable<CommonResponse<RechargeRecorder>>

    @GET("hot-water-meters/{id}/recharge-records")
    fun hotWaterRecorder(@Path("id") meterId: Int, @QueryMap params: Map<String, Any>): Observable<CommonResponse<RechargeRecorder>>

    @GET("ele-meters/{id}/recharge-records")
    fun electricRecorder(@Path("id") meterId: Int, @QueryMap params: Map<String, Any>): Observable<CommonResponse<RechargeRecorder>>

    /**
     * 门锁授权记录
     */
    @GET("locks/{id}/auths")
    fun getLockAuthorize(@Path("id") lockId: Int): Observable<BaseEntity<DeviceLockAuthResponse>>

    @DELETE("locks/{id}/auths/{authId}")
    fun deleteLockAuth(@Path("id") lockId: Int, @Path("authId") authId: Int): Observable<ResponseBody>

    @PUT("locks/{id}/auths/{authId}/freeze")
    fun frozenLock(@Path("id") lockId: Int, @Path("authId") authId: Int): Observable<ResponseBody>

    @PUT("locks/{id}/auths/{authId}/unfreeze")
    fun unFrozenLock(@Path("id") lockId: Int, @Path("authId") authId: Int): Observable<ResponseBody>

    /**
     * 门锁支持的开门方式
     */
    @GET("locks/{id}/auth-types")
    fun lockAuthType(@Path("id") lockId: Long): Observable<BaseEntity<LockAuthType>>

    @POST("locks/{id}/auths")
    fun addLockAuth(@Path("id") lockId: Long, @Body values: Map<String, Any?>): Observable<ResponseBody>

    @PUT("locks/{id}/auths/{authId}")
    fun updateAuthLock(@Path("id") lockId: Long, @Path("authId") authId: Int, @Body values: Map<String, Any?>): Observable<ResponseBody>
}
