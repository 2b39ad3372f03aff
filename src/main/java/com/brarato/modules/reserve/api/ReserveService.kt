/*
 * Declares the Retrofit endpoints for pre-contract reservations. They list reservations with a
 * page result, read the deposit refund of a contract, resend a reservation by contract record ID,
 * and cancel one by contract record ID. The list endpoint is declared twice with the same path and
 * query map: one form returns an RxJava Observable, and the other is a suspend function for
 * coroutine callers.
 */
package com.brarato.modules.reserve.api

import com.brarato.modules.contract.service.entity.response.RefundResponse
import com.brarato.modules.reserve.bean.ReserveResponse
import com.brarato.service.entity.response.PageResult

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Relative paths here resolve against the base URL of the Retrofit instance that builds this
 * service; the raw ResponseBody results are left for callers to read or close.
 */
interface ReserveService {
    /**
     * 获取预约列表
     */
    @GET("pre-contract-list")
    fun getPreContractList(
            @QueryMap params: Map<String, Any?>
    ): Observable<PageResult<ReserveResponse>>

    /**
     * 读取退押 金额
     */
    @GET("contracts/{id}/refund-deposit")
    suspend fun refund(@Path("id") id: Int): RefundResponse


    /**
     * 获取预约列表
     */
    @GET("pre-contract-list")
    suspend fun reserveList(
            @QueryMap params: Map<String, Any?>
    ): PageResult<ReserveResponse>

    /**
     * 再次发送预约签约信息
     *
     * @param contractRecordId 合同记录 ID
     */
    @POST("online-send-again/{contractRecordId}")
    suspend fun reSendReserve(
            @Path("contractRecordId") contractRecordId: Int
    ): ResponseBody

    /**
     * 取消预约
     *
     * @param contractRecordId 合同记录 ID
     */
    @DELETE("online-reserve/{contractRecordId}")
    suspend fun cancelReserve(
            @Path("contractRecordId") contractRecordId: Int
    ): ResponseBody
}
