package com.brarato.modules.estate

import com.brarato.modules.filtermenu.data.bean.CityArea
import com.brarato.service.entity.response.CommonResponse
import retrofit2.http.GET

/**
 * 选择小区
 */
interface EstateApi {

    /**
     * 城市下的商圈、道路和小区
     */
    @GET("estates/tree")
    suspend fun getAllEstates(): List<CityArea>

    /**
     * 有账单的小区
     */
    @GET("estates/bill")
    suspend fun getBillEstates(): CommonResponse<Estate>

    /**
     * 可抄表的小区，带本月未抄数
     */
    @GET("estates/meter")
    suspend fun getMeterEstates(): CommonResponse<Estate>
}
