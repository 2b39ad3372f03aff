/*
 * Describes contract-related HTTP requests for Retrofit, and keeps no state between calls. Most
 * reads return RxJava Observables, which send the request only when subscribed and deliver a
 * non-2xx reply as an error. The rest are suspend functions that must run inside a coroutine and
 * throw on such replies. Arguments go as path segments, query strings, form fields or a
 * converter-written body.
 */
package com.brarato.modules.contract.service.api

import com.google.gson.JsonObject
import com.brarato.modules.billcenter.service.entity.response.Bill
import com.brarato.modules.contract.service.entity.response.BookResponse
import com.brarato.modules.contract.service.entity.response.ContractInfoResponse
import com.brarato.modules.contract.service.entity.response.ContractPersonResponse
import com.brarato.modules.contract.service.entity.response.IntegratedContractResponse
import com.brarato.modules.contract.service.entity.response.KVResponse
import com.brarato.modules.contract.service.entity.response.PaymentGroupResponse
import com.brarato.modules.contract.service.entity.response.RefundResponse
import com.brarato.modules.contract.service.entity.response.RenewalContractResponse
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.Image
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ContractService {

    /**
     * 合同详情信息
     */
    @GET("contracts/{id}")
    fun contractInfo(@Path("id") id: Int): Observable<ContractInfoResponse>

    /**
     * Unlike contractInfo, this returns the reply as a raw Gson JsonObject, so callers read fields
     * by name and no typed mapping catches a missing key.
     */
    @GET("contract/info/{id}")
    suspend fun contractDetail(@Path("id") id: Int) : JsonObject

    /**
     * 人员信息
     */
    @GET("contracts/{id}/person")
    fun contractPerson(@Path("id") id: Int): Observable<ContractPersonResponse>

    /**
     * 财务
     */
    @GET("payments")
    fun billList(
        @Query("contractId") contractId: Int,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int,
        @Query("status") status: Int,
    ): Observable<CommonResponse<Bill>>

    /**
     * 退租
     */
    @GET("contracts/{id}/refund-deposit")
    fun refund(@Path("id") id: Int): Observable<RefundResponse>

    /**
     * 查看合同组合
     */
    @FormUrlEncoded
    @POST("contracts/show-payment-group")
    fun paymentGroup(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): Observable<List<PaymentGroupResponse>>

    @GET("houses/{id}/shielddates")
    fun shieldDates(
        @Path("id") id: Int,
        @QueryMap parameters: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<CommonResponse<ShieldDatesResponse>>

    @GET("contract_images")
    fun contractImages(
        @QueryMap parameters: Map<String, @JvmSuppressWildcards Any>
    ): Observable<CommonResponse<Image>>

    /**
     * Each map entry is form-encoded as a POST field, under the same non-null rule for values as
     * paymentGroup.
     */
    @FormUrlEncoded
    @POST("contracts/preview-online-apply")
    fun previewContract(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): Observable<KVResponse>

    @GET("integrated-contracts/{id}")
    fun integratedContract(@Path("id") id: Int): Observable<IntegratedContractResponse>

    @FormUrlEncoded
    @POST("contracts/quick_save")
    suspend fun book(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): BookResponse

    @POST("contracts/{id}/bolt")
    suspend fun bolt(@Path("id") id: Int, @Body parameters: Map<String, @JvmSuppressWildcards Any?>): ResponseBody

    @FormUrlEncoded
    @POST("contracts/{id}/renew")
    suspend fun renewal(@Path("id") id: Int, @FieldMap params: Map<String, @JvmSuppressWildcards Any?>): RenewalContractResponse

    /**
     * This uses the same body style as bolt, and the caller must again close the returned
     * ResponseBody.
     */
    @POST("modify-images/{contractId}")
    suspend fun modifyImages(
        @Path("contractId") contractId: Int,
        @Body params:  Map<String, @JvmSuppressWildcards Any?>
    ): ResponseBody
}
