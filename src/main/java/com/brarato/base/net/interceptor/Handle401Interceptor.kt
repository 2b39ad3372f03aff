package com.brarato.base.net.interceptor

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.brarato.base.cache.UserCache
import com.brarato.base.context.AppProvider
import com.brarato.base.utils.ext.showError
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A 401 means the token is gone or expired: it is dropped and the app starts again from its
 * launcher, which sends a user without a token to log in. The response still goes on to the
 * caller as an error.
 */
class Handle401Interceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 401) {
            UserCache.clearToken()
            Handler(Looper.getMainLooper()).post {
                showError("登录已失效，请重新登录")
                val context = AppProvider.context
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    context.startActivity(it)
                }
            }
        }
        return response
    }
}
