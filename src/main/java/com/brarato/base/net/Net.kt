/*
 * Sets up the HTTP access the app uses: one OkHttp client carrying the header and 401 interceptors
 * backs two Retrofit instances and a bare builder. Services come from create, or from createRx for
 * RxJava 2 return types. upload and requestGet send raw requests on new OkHttp clients, outside
 * those interceptors.
 */
package com.brarato.base.net

import com.brarato.base.net.converter.NullOnEmptyConverterFactory
import com.brarato.base.net.converter.QueryMapConverterFactory
import com.brarato.base.net.interceptor.Handle401Interceptor
import com.brarato.base.net.interceptor.HeaderInterceptor

import java.io.File

import kotlin.coroutines.resume

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Net {

    /**
     * A setting: the system property net.baseUrl points the app at another server (runs and tests
     * point it at the replacement server on this machine).
     */
    val BASE_URL: String = System.getProperty("net.baseUrl") ?: "https://www.rental-api.example/api/v1/"
    const val IMAGE_HOST = "https://static.rental-api.example/"

    private val client =
        OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(Handle401Interceptor())
            .retryOnConnectionFailure(true) //链接失败自动重试
            .build()

    /**
     * Retrofit asks converter factories in the order they were added, so the two custom factories
     * see each type before Gson, which accepts any type.
     */
    val jsonRetrofit =
        Retrofit.Builder().baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(QueryMapConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    inline fun <reified T> create(): T = jsonRetrofit.create(T::class.java)

    /**
     * Same as jsonRetrofit plus the RxJava 2 call adapter, so service methods may return
     * Observable, Single and similar types.
     */
    @JvmStatic
    val rxRetrofit =
        Retrofit.Builder().baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(QueryMapConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    inline fun <reified T> createRx(): T =  rxRetrofit.create(T::class.java)

    /**
     * Shares the client and base URL but has no converter factories; callers add what they need
     * before build.
     */
    @JvmStatic
    fun rBuilder(): Retrofit.Builder {
        return Retrofit.Builder().baseUrl(BASE_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
    }

    /**
     * Blocks the calling thread. Returns 200 for any 2xx reply, the HTTP code otherwise (a 413
     * reply gives 413), and 0 when building or sending throws.
     */
    fun upload(url: String, file: File, params: Map<String, String>? = null): Int {
        val photoRequestBody = RequestBody.create(
            "image/png".toMediaTypeOrNull(), file
        )
        val multiBody = MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            params?.forEach { (t, u) ->
                addFormDataPart(t, u)
            }
            // The file goes last under the form name "file", always typed image/png whatever its
            // real format.
            addFormDataPart("file", file.name, photoRequestBody)
        }.build()

        try {
            val request = Request.Builder()
                .url(url)
                .post(multiBody)
                .build()
            // A fresh client per call, so the shared header and 401 interceptors do not apply
            // here.
            val response = OkHttpClient().newCall(request).execute()
            return response.use { if (it.isSuccessful) 200 else it.code }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return 0
    }

    /**
     * Runs the blocking call on the caller's thread and resumes with the body on a 2xx reply; that
     * body stays open for the caller to close. Any failure goes to NetErrorHandler on the main
     * thread and cancels the coroutine, so the caller gets a CancellationException.
     */
    suspend fun requestGet(url: String) = suspendCancellableCoroutine<ResponseBody> { con ->
        try {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()
            val response = OkHttpClient().newCall(request).execute()
            val body = response.body ?: throw Exception("response body is null")
            if (response.isSuccessful) {
                con.resume(body)
            } else {
                val e = retrofit2.HttpException(
                    retrofit2.Response.error<Any>(
                        response.code,
                        body
                    )
                )
                throw e
            }
        } catch (t: Throwable) {
            MainScope().launch {
                NetErrorHandler.handleError(t)
            }
            con.cancel()
        }

    }
}
