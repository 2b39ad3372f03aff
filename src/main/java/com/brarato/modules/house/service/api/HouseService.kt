/*
 * Declares Retrofit endpoints for houses, rooms, buildings, searches, rent prices and staff lists.
 * The older calls return RxJava Observables, which send the request only when subscribed. The
 * suspend calls return the parsed body directly inside a coroutine. Map parameters become query
 * strings or request bodies as annotated, and path parameters fill the id into the URL.
 */
package com.brarato.modules.house.service.api

import com.brarato.modules.house.service.entity.response.HouseGroupCountRep
import com.brarato.modules.house.service.entity.response.HouseItemRep
import com.brarato.modules.house.service.entity.response.HouseStatusInfoRep
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.CreateBuildingResponse
import com.brarato.service.entity.response.CreateHouseResponse
import com.brarato.service.entity.response.HouseCountResponse
import com.brarato.service.entity.response.PostEmployeeResponse
import com.brarato.service.entity.response.RentPriceResponse
import com.brarato.service.entity.response.SearchHouseResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Keeps Map<String, Any> free of Java wildcards so Retrofit accepts these parameter types.
 */
@JvmSuppressWildcards
interface HouseService {

    /**
     * 房源列表接口
     */
    @GET("houses/mobile-search-list")
    fun getHouseList(@QueryMap map: Map<String, Any>): Observable<CommonResponse<HouseItemRep>>

    /**
     * 搜索栏上方计数
     */
    @GET("houses/estate-group-data")
    fun getHouseListGroupCount(@QueryMap map: Map<String, Any>): Observable<CommonResponse<HouseGroupCountRep>>

    /**
     * 获取房源统计数量
     */
    @GET("users/houses_count?type=0")
    fun housesCount(): Observable<HouseCountResponse>

    /**
     * 搜索房源
     */
    @GET("users/0/auto_houselist")
    fun search(@Query("searchType") searchType: Int, @Query("searchKey") searchKey: String): Observable<CommonResponse<SearchHouseResponse>>

    /**
     * Looks up contracts by bill type rather than houses. It shares SearchHouseResponse with the
     * house search but sends no searchType.
     */
    @GET("users/0/auto_contractlist")
    fun searcByBillType(
        @Query("billType") billType: Int,
        @Query("searchKey") searchKey: String
    ): Observable<CommonResponse<SearchHouseResponse>>

    /**
     * 创建新公寓
     */
    @POST("buildings")
    suspend fun createBuilding(@Body parameter: Map<String, Any>): CreateBuildingResponse

    /**
     * 创建新房源
     */
    @POST("houses")
    suspend fun create(@Body parameter: Map<String, Any>): CreateHouseResponse

    /**
     * 发布终检列表
     */
    @GET("posts/post-employee-list")
    fun getPostEmployees(): Observable<List<List<PostEmployeeResponse>>>

    /**
     * 修改房源的状态
     */
    @PUT("houses/{houseId}/action-change")
    fun actionChangeHouse(
        @Path("houseId") houseId: Int,
        @Body map: Map<String, Any>
    ): Observable<HouseStatusInfoRep>

    /**
     * 修改房间的状态
     */
    @PUT("rooms/{roomId}/action-change")
    fun actionChangeRoom(
        @Path("roomId") roomId: Int, @Body map: Map<String, Any>
    ): Observable<HouseStatusInfoRep>

    /**
     * Fetches the full status by house id; a non-success HTTP status makes the suspend call throw
     * instead of returning.
     */
    @GET("houses/house-status-info/{id}")
    suspend fun getHouseStatusInfo(@Path("id") id: Int): HouseStatusInfoRep

    /**
     * Returns the same response type as the call above, but selects the record by integer query
     * map entries rather than a path id.
     */
    @GET("houses/house-status-simple-info")
    suspend fun getHouseStatusSimpleInfo(@QueryMap map: Map<String, Int>): HouseStatusInfoRep

    /**
     * Suspend twin of search, with the same URL and query names, so results match; it returns once
     * the body is parsed.
     */
    @GET("users/0/auto_houselist")
    suspend fun searchHouse(
        @Query("searchType") searchType: Int,
        @Query("searchKey") searchKey: String
    ): CommonResponse<SearchHouseResponse>

    /**
     * Both ids are always sent as query values; there is no nullable form that would leave roomId
     * out.
     */
    @GET("rent-prices")
    suspend fun getRentPrice(
        @Query("houseId") houseId: Int,
        @Query("roomId") roomId: Int
    ): RentPriceResponse
}
