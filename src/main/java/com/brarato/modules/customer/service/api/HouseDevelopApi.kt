/*
 * Retrofit endpoints for listing, reading, following up, abandoning, editing and creating
 * house-development records. The list, detail, follow-up and transfer calls return RxJava
 * Observables, while edit and create are suspend functions that return the raw body.
 */
package com.brarato.modules.customer.service.api

import com.brarato.modules.customer.service.bean.FollowUpInfoResponse
import com.brarato.modules.customer.service.bean.HouseDevelopInfo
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
 * Keeps the Map parameter types free of Java wildcards, which Retrofit cannot resolve in
 * Kotlin-declared generic parameters.
 */
@JvmSuppressWildcards
interface HouseDevelopApi{
    @GET(value = "house-potentials")
    fun getHouseDevelops(
        @QueryMap map: Map<String,Any>
    ): Observable<CommonResponse<HouseDevelopInfo>>

    /**
     * Returns a bare HouseDevelopInfo, not one wrapped in a CommonResponse like the list call.
     */
    @GET(value = "house-potentials/{id}")
    fun getHouseDevelopInfo(@Path("id") id : Int): Observable<HouseDevelopInfo>

    /**
     * 房源开发跟进记录
     */
    @GET("house-potential-actions/{id}")
    fun getHouseDevelopFollows(@Path("id") id: Int): Observable<MutableList<FollowUpInfoResponse>>

    /**
     * 跟进房源开发
     */
    @POST("house-potential-action")
    fun action(
        @Body params: Map<String, Any?>,
    ): Observable<ResponseBody>

    /**
     * 废弃房源开发
     */
    @PUT("house-potential/transfer/{id}")
    fun publicToPrivate(@Path("id") id: Int): Observable<ResponseBody>


    /**
     * 修改房源开发信息
     */
    @PUT("house-potential/{id}")
    suspend fun edit(
        @Path("id") id: Int,
        @Body map: Map<String, Any?>
    ): ResponseBody

    /**
     * 创建房源开发接口
     */
    @POST("house-potential")
    suspend fun create(
        @Body map: Map<String, Any?>,
    ): ResponseBody
}
