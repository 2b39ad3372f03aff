package com.brarato.base.net

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.brarato.base.widget.dialog.Loading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Runs a request block on the main thread in the host's scope (BaseActivity and BaseFragment are
 * scopes themselves; other hosts get one that ends with them). A failure goes to NetErrorHandler,
 * and the rest of the block does not run.
 */
fun FragmentActivity.network(block: suspend CoroutineScope.() -> Unit): Job = request(this, this, false, block)

fun Fragment.network(block: suspend CoroutineScope.() -> Unit): Job = request(this, requireActivity(), false, block)

@JvmName("networkOn")
fun network(host: FragmentActivity, block: suspend CoroutineScope.() -> Unit): Job = host.network(block)

/**
 * As network, with the Loading dialog shown while the block runs.
 */
fun FragmentActivity.loading(block: suspend CoroutineScope.() -> Unit): Job = request(this, this, true, block)

fun Fragment.loading(block: suspend CoroutineScope.() -> Unit): Job = request(this, requireActivity(), true, block)

fun loading(activity: FragmentActivity, showLoading: Boolean, block: suspend CoroutineScope.() -> Unit): Job =
    request(activity, activity, showLoading, block)

/**
 * A failure of this job goes to [handler] with the server's code and message instead of the
 * error toast.
 */
fun Job.onError(handler: (code: String, msg: String) -> Unit): Job {
    NetErrorHandler.attach(this, handler)
    return this
}

private fun request(owner: LifecycleOwner, context: Context, showLoading: Boolean,
                    block: suspend CoroutineScope.() -> Unit): Job {
    val scope = owner as? CoroutineScope ?: MainScope().also { scope ->
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) scope.cancel()
        })
    }
    return scope.launch(NetErrorHandler) {
        val dialog = if (showLoading) Loading.show(context) else null
        try {
            block()
        } finally {
            dialog?.dismiss()
        }
    }
}
