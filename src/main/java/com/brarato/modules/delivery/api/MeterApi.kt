/*
 * Declares Retrofit suspend endpoints for delivery meters: meter lists per house and room, a
 * delivery check posted as raw JSON, smart meter read logs, and property delivery sheets queried
 * with free-form parameters.
 */
package com.brarato.modules.delivery.api

import com.google.gson.JsonElement
import com.brarato.ext.format
import com.brarato.modules.contract_tenant.bean.MeterList
import com.brarato.modules.delivery.bean.MeterSheet
import com.brarato.modules.meter.service.entity.MeterReadInfo
import com.brarato.service.entity.response.CommonResponse
import java.util.Date
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface MeterApi {

    @GET("delivery-meter-list")
    suspend fun meterList(@Query("houseId") houseId: Int, @Query("roomId") roomId: Int, @Query("bizType") bizType: Int): MeterList

    @POST("contract/pro-delivery-check")
    suspend fun check(@Body json: JsonElement): ResponseBody

    @GET("inteligent/read-logs")
    suspend fun readLogs(
            @Query("deviceType") deviceType: Int,
            @Query("meterId") meterId: Int,
            @Query("startDate") startDate: String = Date().format("yyyy-MM-dd") + " 00:00:00",
            @Query("endDate") endDate: String = Date().format("yyyy-MM-dd") + " 23:59:59",
            @Query("offset") offset: Int = 0,
            @Query("limit") limit: Int = 1
    ): CommonResponse<MeterReadInfo>

    @GET("tenant/property-delivery")
    suspend fun meterSheets(@QueryMap params: Map<String, Any>): CommonResponse<MeterSheet>
}
