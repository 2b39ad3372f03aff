package com.brarato.base.net

import com.brarato.base.utils.LogUtil
import com.brarato.base.utils.ext.showError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException
import java.util.WeakHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Where request failures end: the server's message (error body {"errorCode", "message"}) or a
 * network message is shown as an error toast, or handed to the handler that onError attached to
 * the failed coroutine's Job.
 */
object NetErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    private val handlers = WeakHashMap<Job, (code: String, msg: String) -> Unit>()

    internal fun attach(job: Job, handler: (code: String, msg: String) -> Unit) {
        synchronized(handlers) { handlers[job] = handler }
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val handler = context[Job]?.let { synchronized(handlers) { handlers.remove(it) } }
        if (handler != null) {
            val (code, msg) = parse(exception)
            handler(code, msg)
        } else {
            handleError(exception)
        }
    }

    fun handleError(t: Throwable) {
        LogUtil.e("NetErrorHandler", t.toString())
        showError(parse(t).second)
    }

    /**
     * The business code and the message of a failure. A 4xx/5xx without a readable body gives its
     * HTTP code; a failed connection gives "-1".
     */
    fun parse(t: Throwable): Pair<String, String> = when (t) {
        is HttpException -> {
            val body = try {
                t.response()?.errorBody()?.string()?.let { JSONObject(it) }
            } catch (e: Exception) {
                null
            }
            val code = body?.optString("errorCode").orEmpty().ifEmpty { t.code().toString() }
            val msg = body?.optString("message").orEmpty().ifEmpty { "请求失败(${t.code()})" }
            code to msg
        }
        is IOException -> "-1" to "网络连接失败，请检查网络"
        else -> "-1" to (t.message ?: "请求失败")
    }
}
