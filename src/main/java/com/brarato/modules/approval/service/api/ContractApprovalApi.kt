/*
 * Retrofit service for contract approval data, with each call returned as an RxJava Observable.
 * The list call takes any query parameters as a map, while the two detail calls put an integer id
 * into the path.
 */
package com.brarato.modules.approval.service.api

import com.brarato.modules.approval.service.entity.response.ApprovalInfoResponse
import com.brarato.modules.approval.service.entity.response.ContractApprovalResponse
import com.brarato.service.entity.response.CommonResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Keeps Map<String, Any> free of wildcard types in the bytecode, since Retrofit rejects wildcard
 * parameter types.
 */
@JvmSuppressWildcards
interface ContractApprovalApi {
    /**
     * Each map entry becomes one query parameter on the request.
     */
    @GET("contract-reviews")
    fun getContractApprovalList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<ContractApprovalResponse>>

    @GET("precondition-approval/{id}")
    fun approvalInfo(@Path("id") id: Int): Observable<ApprovalInfoResponse>

    @GET("contracts/precontract-detail/{onlineContractId}")
    fun procontractDetail(@Path("onlineContractId") onlineContractId: Int): Observable<ApprovalInfoResponse>
}
