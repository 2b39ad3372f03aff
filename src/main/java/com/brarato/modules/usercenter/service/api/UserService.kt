package com.brarato.modules.usercenter.service.api

import com.brarato.service.entity.response.CompanyInfoResponse
import com.brarato.service.entity.response.User
import com.brarato.service.entity.response.UserInfoResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Description: 用户信息相关接口
 */
@JvmSuppressWildcards
interface UserService {
    /**
     * 获取当前登录用户信息
     */
    @GET("users/curr-user")
    suspend fun userInfo(): UserInfoResponse


    /**
     * 修改用户信息
     */
    @PUT("users/curr-user")
    suspend fun reviseUseInfo(@Body map: Map<String, @JvmSuppressWildcards Any?>): User

    /**
     * 修改公司信息
     */
    @PUT("users/modify-company-info")
    suspend fun reviseCompanyInfo(@Body map: Map<String, @JvmSuppressWildcards Any?>): ResponseBody

    /**
     * 获取当前用户所属公司信息
     */
    @GET("users/curr-company")
    suspend fun companyInfo(): CompanyInfoResponse

    /**
     * 用户反馈接口
     */
    @POST("users/{userId}/add_feed_back")
    fun feedBack(
        @Path("userId") userId: String,
        @Query("remark") content: String
    ): Observable<User>

}
