package com.brarato.modules.approval.service.api

import com.brarato.modules.approval.service.entity.response.ApprovalMeter
import com.brarato.modules.approval.service.entity.response.PaymentInfo
import com.brarato.modules.approval.service.entity.response.SettleApproveListResponse
import com.brarato.modules.estate.Estate
import com.brarato.service.entity.response.CommonResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Meter bills waiting for approval and check-out settlements under approval.
 */
@JvmSuppressWildcards
interface ApprovalMeterApi {
    /**
     * The bill made from a meter reading.
     */
    @GET("cost-records/{id}/payment")
    suspend fun getPaymentId(@Path("id") id: Int): PaymentInfo

    @GET("cost-approvals")
    fun getApprovalMeters(@QueryMap map: Map<String, Any>): Observable<CommonResponse<ApprovalMeter>>

    /**
     * Body: ids of the readings to pass.
     */
    @POST("cost-approvals/pass")
    suspend fun passMeters(@Body body: Map<String, Any>): Any?

    /**
     * Estates to filter by; approval 1 keeps the estates that have readings waiting for approval.
     */
    @GET("cost-approvals/estates")
    suspend fun getEstates(@Query("approval") approval: Int): CommonResponse<Estate>

    @GET("unrent-approvals")
    fun getSettleApproveList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<SettleApproveListResponse>>
}
