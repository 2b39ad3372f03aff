/*
 * Stand-in for LitePal's async executors (org.litepal): the work runs on a background thread and
 * the listener is told once, on the main thread, whether it was set before or after the work ended.
 */
package org.litepal.crud.async

import android.os.Handler
import android.os.Looper
import org.litepal.crud.callback.SaveCallback
import org.litepal.crud.callback.UpdateOrDeleteCallback
import java.util.concurrent.Executors

abstract class AsyncExecutor<R> internal constructor(work: () -> R) {

    private var done = false
    private var result: R? = null
    private var listener: ((R) -> Unit)? = null

    init {
        worker.execute {
            val r = work()
            synchronized(this) {
                done = true
                result = r
                listener?.let { post(it, r) }
            }
        }
    }

    protected fun setListener(l: (R) -> Unit) {
        synchronized(this) {
            listener = l
            @Suppress("UNCHECKED_CAST")
            if (done) post(l, result as R)
        }
    }

    private fun post(l: (R) -> Unit, r: R) {
        Handler(Looper.getMainLooper()).post { l(r) }
    }

    companion object {
        private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "litepal").apply { isDaemon = true } }
    }
}

class SaveExecutor internal constructor(work: () -> Boolean) : AsyncExecutor<Boolean>(work) {
    fun listen(callback: SaveCallback) = setListener { callback.onFinish(it) }
}

class UpdateOrDeleteExecutor internal constructor(work: () -> Int) : AsyncExecutor<Int>(work) {
    fun listen(callback: UpdateOrDeleteCallback) = setListener { callback.onFinish(it) }
}
