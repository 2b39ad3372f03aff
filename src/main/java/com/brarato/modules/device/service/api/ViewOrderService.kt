/*
 * Declares the Retrofit calls for viewing-appointment orders under "view-orders", with the same
 * list, detail, update, comment and follow-up calls as repairs and cleaning. There is no mapping
 * call and no create call. Every call here returns an RxJava Observable. updateStatus returns the
 * changed order, and the other updates return the raw ResponseBody.
 */
package com.brarato.modules.device.service.api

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
 * 预约带看工单
 */
@JvmSuppressWildcards
interface ViewOrderService {

    /**
     * 工单列表：searchType 为未完成或已完成
     */
    @GET("view-orders")
    fun getViewOrderList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<ManagerInfoResponse>>

    /**
     * Reads one order as a bare ManagerInfoResponse, not wrapped in CommonResponse the way the
     * list is.
     */
    @GET("view-orders/{id}")
    fun getViewOrderInfo(@Path("id") id: Int): Observable<ManagerInfoResponse>

    /**
     * 指派跟进人：trackUserId
     */
    @PUT("view-orders/{id}/assign")
    fun updateAssign(@Path("id") id: Int, @Body map: Map<String, Any>): Observable<ResponseBody>

    /**
     * 上门时间：visitTime
     */
    @PUT("view-orders/{id}/visit-time")
    fun updateVisitTime(@Path("id") id: Int, @Body map: Map<String, Any>): Observable<ResponseBody>

    /**
     * 工单状态
     */
    @PUT("view-orders/{id}/state")
    fun updateState(@Path("id") id: Int, @Body map: Map<String, Any>): Observable<ResponseBody>

    /**
     * 完成与否：status，返回改后的工单
     */
    @PUT("view-orders/{id}/status")
    fun updateStatus(@Path("id") id: Int, @Body map: Map<String, Any>): Observable<ManagerInfoResponse>

    /**
     * Adds a follow-up comment. The reply is a raw ResponseBody, so callers only learn whether the
     * call succeeded or failed.
     */
    @POST("view-orders/{id}/comments")
    fun addComment(@Path("id") id: Int, @Body map: Map<String, Any>): Observable<ResponseBody>

    /**
     * 跟进记录
     */
    @GET("view-orders/{id}/actions")
    fun actions(@Path("id") id: Int): Observable<List<ManagerRecorder>>
}
