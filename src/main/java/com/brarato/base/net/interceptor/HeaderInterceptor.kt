package com.brarato.base.net.interceptor

import com.brarato.base.cache.Configs
import com.brarato.base.cache.UserCache
import com.brarato.base.cache.UserTempCache
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the token (the logged-in user's, else that of an account still waiting for approval) as
 * "Authorization: Bearer …", and the app's User-Agent.
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val token = UserCache.getToken().ifEmpty { UserTempCache.getToken() }
        if (token.isNotEmpty()) builder.header("Authorization", "Bearer $token")
        val agent = Configs.getUserAgent()
        if (agent.isNotEmpty()) builder.header("User-Agent", agent)
        return chain.proceed(builder.build())
    }
}
