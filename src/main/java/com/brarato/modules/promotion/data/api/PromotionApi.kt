/*
 * Declares the Retrofit endpoints of the special-offer activity: its detail, the vacant houses
 * that may enrol or have enrolled, the discount types, enrolling or cancelling, and sharing a
 * store. Most of them return Observables for enqueue, while shareStoreInfo is a suspend function
 * that returns its answer directly.
 */
package com.brarato.modules.promotion.data.api

import com.brarato.modules.house.service.entity.response.HouseItemRep
import com.brarato.modules.promotion.data.response.ActivityDetailResponse
import com.brarato.modules.promotion.data.response.DiscountResponse
import com.brarato.modules.promotion.data.response.PromotionCommon
import com.brarato.modules.promotion.data.response.ShareStoreInfoResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Keeps the Map<String, Any> parameters without Java wildcards, so Retrofit accepts them as query
 * maps and bodies.
 */
@JvmSuppressWildcards
interface PromotionApi {

    /**
     * 闲鱼特惠活动详情
     */
    @get:GET("promotions/idlefish-activity")
    val promotionDetail: Observable<ActivityDetailResponse>

    /**
     * 可报名（activityStatus 1）或已报名（2）的空置房源
     */
    @GET("promotions/idlefish-vacancy-houses")
    fun getIdleFishVacancyHouseList(@QueryMap map: Map<String, Any>): Observable<PromotionCommon<HouseItemRep>>

    /**
     * 活动折扣类型
     */
    @GET("promotions/idlefish-discounts")
    fun getPromotionActivityDiscounts(): Observable<List<DiscountResponse>>

    /**
     * 报名（activityType 为折扣）或取消报名（0）
     */
    @POST("promotions/idlefish-enroll")
    fun batchUpdate(@Body map: Map<String, Any>): Observable<Any>

    /**
     * 分享店铺
     */
    @POST("promotions/share-store")
    suspend fun shareStoreInfo(@Body map: Map<String, Any>): ShareStoreInfoResponse
}
