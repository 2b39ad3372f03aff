package com.brarato.ui.activity.login.model

import com.brarato.modules.usercenter.service.entity.response.TokenResponse
import retrofit2.http.POST

/**
 * 登录相关接口（协程）
 */
interface LoginApi {

    /**
     * 用当前 token 换一个新 token，旧 token 随之失效
     */
    @POST("sys/refresh_token")
    suspend fun refreshToken(): TokenResponse
}
