/*
 * Suspend Retrofit calls, made from a coroutine, fetch the image list of a house or of one room,
 * both in the same CommonResponse wrapper.
 */
package com.brarato.service.api

import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.ImageUrlResponse
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * 房源图片
 */
interface HouseImageApi {

    @GET("houses/{houseId}/images")
    suspend fun getHouseImages(@Path("houseId") houseId: Int): CommonResponse<ImageUrlResponse>

    @GET("rooms/{roomId}/images")
    suspend fun getRoomImages(@Path("roomId") roomId: Int): CommonResponse<ImageUrlResponse>
}
