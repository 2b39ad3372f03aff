/*
 * Declares the Retrofit HTTP endpoints for tenant contracts: listing contracts, reading and
 * editing contract and tenant records, creating, renewing, previewing and signing contracts,
 * online signing, booking-based signing, room items and rent prices. Retrofit builds the
 * implementation at runtime, and each path without a leading slash resolves against the client's
 * base URL. The list calls return RxJava Observables that only send the request once subscribed.
 * The other calls are suspend functions that must run inside a coroutine and throw on non-2xx
 * replies or parse failures. Some results come wrapped in CommonResponse, others as the bare bean
 * or an unparsed ResponseBody.
 */
package com.brarato.modules.contract_tenant.api

import com.google.gson.JsonObject
import com.brarato.modules.contract.service.BindingMates
import com.brarato.modules.contract.service.entity.QrResponse
import com.brarato.modules.contract.service.entity.response.HouseContractResponse
import com.brarato.modules.contract.service.entity.response.NewContractListResponse
import com.brarato.modules.contract.service.entity.response.RoomItemsResponse
import com.brarato.modules.contract.service.entity.response.ShieldDatesResponse
import com.brarato.modules.contract.service.entity.response.TenantInfoResponse
import com.brarato.modules.contract_tenant.bean.AuthResponse
import com.brarato.modules.contract_tenant.bean.BookingInfo
import com.brarato.modules.contract_tenant.bean.BookingSingResponse
import com.brarato.modules.contract_tenant.bean.ContractInfo
import com.brarato.modules.contract_tenant.bean.ContractParam
import com.brarato.modules.contract_tenant.bean.ContractResponse
import com.brarato.modules.contract_tenant.bean.FishCnt
import com.brarato.modules.contract_tenant.bean.FlatmateResponse
import com.brarato.modules.contract_tenant.bean.HtmlResponse
import com.brarato.modules.contract_tenant.bean.ItemModel
import com.brarato.modules.contract_tenant.bean.PreviewPaymentResponse
import com.brarato.modules.contract_tenant.bean.PriceResponse
import com.brarato.modules.contract_tenant.bean.Relation
import com.brarato.service.entity.response.ChannelResponse
import com.brarato.service.entity.response.CommonResponse
import com.brarato.service.entity.response.CompanyInfoResponse

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Stops Kotlin from emitting wildcard generics such as Map<String, ? extends Object> in the Java
 * signatures Retrofit reflects on, so map parameters like the Map<String, Any> in shieldDates keep
 * plain type arguments.
 */
@JvmSuppressWildcards
interface ContractApi {

    /**
     * Each map entry becomes one query parameter, with its value turned into a string; Retrofit
     * rejects a null key or value in a QueryMap.
     */
    @GET("fm-contract-list")
    fun getFmContractList(@QueryMap map: MutableMap<String,Any>): Observable<CommonResponse<NewContractListResponse>>

    /**
     * Same query-map handling and response shape as getFmContractList, only against the
     * fl-contract-list path.
     */
    @GET("fl-contract-list")
    fun getFlContractList(@QueryMap map: MutableMap<String,Any>): Observable<CommonResponse<NewContractListResponse>>

    /**
     * Unlike the two calls above, the list comes back bare rather than inside CommonResponse.
     */
    @GET("contract/house-contract-list")
    fun getHouseContractList(@QueryMap map: MutableMap<String, Any>): Observable<ArrayList<HouseContractResponse>>

    /**
     * 获取绑定住客的候选人
     */
    @GET("contract/new/contrast-checkin-info/{contractId}")
    suspend fun checkMates(@Path("contractId") id: Int): List<BindingMates>

    /**
     * Returns the same ContractParam type that reserveContract posts as its body.
     */
    @GET("contract/contract-flatmate/edit/{contractId}")
    suspend fun getContractInfo(@Path("contractId") id: Int): ContractParam

    /**
     * flatmateId fills the path segment, and the tenant record is returned without a
     * CommonResponse wrapper.
     */
    @GET("contract/flatmate/edit/{flatmateId}")
    suspend fun getTenantInfo(@Path("flatmateId") id: Int): TenantInfoResponse

    /**
     * name and idNum travel as URL-encoded query parameters, so both appear in the request URL.
     */
    @GET("certification")
    suspend fun checkAuth(@Query("name") name: String, @Query("idNum") idNum: String): AuthResponse

    /**
     * 修改住客信息
     */
    @POST("contract/approval-flatmate/{flatmateId}")
    fun modifyFlatmate(@Path("flatmateId") id: Int, @Body params: MutableMap<String, Any>): Observable<ResponseBody>

    /**
     * 修改合同、住客信息
     */
    @POST("contract/approval-contract-flatmate/{contractId}")
    suspend fun modifyContract(@Path("contractId") contractId: Int, @Body json: JsonObject): ContractResponse

    /**
     * 预留合同
     */
    @POST("contract/reserve-contract")
    suspend fun reserveContract(@Body params: ContractParam): ContractResponse

    /**
     * 新建合同
     */
    @POST("contract/add-contract-fm")
    suspend fun newFmContract(@Body json: JsonObject): ContractResponse

    /**
     * 提交合同
     */
    @POST("contract/reset-contract-fm/{contractId}")
    suspend fun resetFmContract(@Path("contractId") contractId: Int, @Body json: JsonObject): ContractResponse

    /**
     * 续租
     */
    @POST("contract/renew-contract-fm/{contractId}")
    suspend fun renewFmContract(@Path("contractId") contractId: Int, @Body json: JsonObject): ContractResponse

    /**
     * 预览合同
     */
    @POST("contract/pre-contract-template")
    suspend fun previewContract(@Body json: JsonObject): HtmlResponse

    /**
     * 签署合同
     */
    @POST("contract/reserve-pre-contract/{contractId}")
    suspend fun signContract(@Path("contractId") contractId: Int, @Body json: JsonObject):ContractResponse

    /**
     * Looks up a tenant by the mobile number passed as a query parameter.
     */
    @GET("flatmates/flatmate-detail-info")
    suspend fun flatmateInfo(@Query("mobilePhone") phone:String):FlatmateResponse

    /**
     * 获取线上签约二维码
     */
    @GET("online-sign-qrcode")
    suspend fun getQrCode(@Query("contractId") contractId:Int):QrResponse

    /**
     * 发送线上签约通知
     */
    @POST("online-inv/{contractId}")
    suspend fun sendNotice(@Path("contractId") contractId: Int): ResponseBody

    /**
     * 发起线上签约申请
     */
    @POST("apply-idlefish-online-sign")
    suspend fun applyOnlineSign(): ResponseBody

    /**
     * All three ids are required query parameters; since Int cannot be null, none of them can be
     * left out.
     */
    @GET("get-house-setup-assets")
    suspend fun getItemsModels(@Query("bizType")bizType: Int,@Query("houseId")houseId: Int,@Query("roomId")roomId: Int): CommonResponse<ItemModel>

    /**
     * 获取当前账户下的认证渠道
     */
    @GET("online-sign-channel")
    suspend fun getOnlineChannels(@Query("houseId") houseId: Int, @Query("roomId") roomId: Int): CommonResponse<ChannelResponse>

    /**
     * 字典项联系人的与房客关系
     */
    @GET("commons/settings_list?typeList=contactrelationship")
    suspend fun getRelations(): Relation

    /**
     * 现在所属公司的信息
     */
    @GET("users/curr-company")
    suspend fun getCompanyInfo(): CompanyInfoResponse

    /**
     * 获取房源屏蔽日期
     */
    @GET("houses/{id}/shielddates")
    suspend fun shieldDates(@Path("id") houseId: Int, @QueryMap params: Map<String, Any>): CommonResponse<ShieldDatesResponse>

    /**
     * 根据预订单签约
     */
    @POST("ada-service/contract/sign")
    suspend fun signFromYFX(@Body body:JsonObject):BookingSingResponse

    /**
     * 获取预订信息
     */
    @GET("ada-service/contract/{id}")
    suspend fun getBookingInfo(@Path("id") bookingId: Int):BookingInfo

    /**
     * Posts a ContractInfo, such as the one BookingInfo.convertToContractParams builds, and gets
     * back the preview payment list computed for it.
     */
    @POST("contract/show-payment-list")
    suspend fun getPaymentList(@Body body: ContractInfo): PreviewPaymentResponse

    /**
     * Reads the room items of one contract; putRoomItems writes to the same path.
     */
    @GET("contracts/{contractId}/room-items")
    suspend fun getRoomItems(@Path("contractId")contractId:Int):RoomItemsResponse

    /**
     * The map is sent as the PUT body and the reply is left unparsed; an OkHttp ResponseBody
     * should be closed once it has been read.
     */
    @PUT("contracts/{contractId}/room-items")
    suspend fun putRoomItems(@Path("contractId")contractId:Int,@Body params:MutableMap<String,Any>):ResponseBody

    /**
     * 获取闲鱼未发起签约成功的订单
     */
    @GET("online-channel-sign-data")
    suspend fun getFishOrderCount():FishCnt

    //获取租金价格列表
    @GET("resources/{houseId}/{roomId}/rent-price-list")
    suspend fun getRentPrice(@Path("houseId")houseId:Int,@Path("roomId")roomId:Int):PriceResponse
}
