/*
 * Declares the Retrofit calls for repair work orders under the "repairs" path, matching the
 * cleaning calls one for one. Most calls return RxJava Observables, but repairMapping and add are
 * suspend functions. repairMapping returns the tree of areas, categories and items used to fill in
 * a new order. The calls for a single order put the id into {id}. updateStatus returns the changed
 * order, and the other updates return the raw ResponseBody.
 */
package com.brarato.modules.device.service.api

import com.brarato.modules.device.service.entity.RepairMappingResponse
import com.brarato.modules.device.service.entity.ManagerInfoResponse
import com.brarato.modules.device.service.entity.ManagerRecorder
import com.brarato.service.entity.response.CommonResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * 报修工单
 */
@JvmSuppressWildcards
interface RepairService {

    /**
     * 工单列表：searchType 为未完成或已完成
     */
    @GET("repairs")
    fun getRepairList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<ManagerInfoResponse>>

    /**
     * Reads one repair order as a bare ManagerInfoResponse, not wrapped in CommonResponse the way
     * the list is.
     */
    @GET("repairs/{id}")
    fun getRepairInfo(@Path("id") id: Int): Observable<ManagerInfoResponse>

    /**
     * 指派跟进人：trackUserId
     */
    @PUT("repairs/{id}/assign")
    fun updateAssign(@Path("id") id: Int, @Body map: Map<String, Any>): Observable<ResponseBody>

    /**
     * 上门时间：visitTime
     */
    @PUT("repairs/{id}/visit-time")
    fun updateVisitTime(@Path("id") id: Int, @Body map: Map<String, Any>): Observable<ResponseBody>

    /**
     * 工单状态
     */
    @PUT("repairs/{id}/state")
    fun updateState(@Path("id") id: Int, @Body map: Map<String, Any>): Observable<ResponseBody>

    /**
     * 完成与否：status，返回改后的工单
     */
    @PUT("repairs/{id}/status")
    fun updateStatus(@Path("id") id: Int, @Body map: Map<String, Any>): Observable<ManagerInfoResponse>

    /**
     * Adds a follow-up comment to the order. The reply is a raw ResponseBody, so callers only
     * learn whether the call succeeded or failed.
     */
    @POST("repairs/{id}/comments")
    fun addComment(@Path("id") id: Int, @Body map: Map<String, Any>): Observable<ResponseBody>

    /**
     * 跟进记录
     */
    @GET("repairs/{id}/actions")
    fun actions(@Path("id") id: Int): Observable<List<ManagerRecorder>>

    /**
     * 报修区域、类别和条目
     */
    @GET("repairs/mapping")
    suspend fun repairMapping(): List<RepairMappingResponse>

    /**
     * Creates a repair order. This body allows null values. As a suspend call, an HTTP failure is
     * thrown rather than emitted.
     */
    @POST("repairs")
    suspend fun add(@Body body: Map<String, Any?>): ResponseBody
}
