/*
 * Retrofit declarations for the share screens. Every parameter goes out as a query parameter, and
 * each call returns an RxJava Observable of the parsed body.
 */
package com.brarato.modules.house.share.service.api

import com.brarato.modules.house.share.service.entity.HouseImage
import com.brarato.modules.house.share.service.entity.HouseShareInfoResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Built by a Retrofit instance, which supplies the base URL that the relative paths below are
 * joined to.
 */
interface HouseShareApi {

    /**
     * 房源分享信息（含在某渠道 publishType 的状态）
     */
    @GET("houses/share-info")
    fun houseShareInfo(
        @Query("houseId") houseId: Int,
        @Query("roomId") roomId: Int,
        @Query("publishType") publishType: Int
    ): Observable<HouseShareInfoResponse>

    /**
     * 房源（bizType 2 为房间）图片
     */
    @GET("houses/share-images")
    fun houseImages(
        @Query("bizType") bizType: Int,
        @Query("houseId") houseId: Int,
        @Query("roomId") roomId: Int
    ): Observable<List<HouseImage>>
}
