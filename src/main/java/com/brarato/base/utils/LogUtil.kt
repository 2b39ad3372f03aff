/*
 * Thin wrappers over android.util.Log: a null message is logged as the text "null",
 * single-argument forms use the tag "brarato", kevin logs under its own name as tag, and wsl keeps
 * the stack trace.
 */
package com.brarato.base.utils

import android.util.Log

object LogUtil {

    private const val TAG = "brarato"

    @JvmStatic
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    @JvmStatic
    fun e(msg: String?) = e(TAG, msg)

    @JvmStatic
    fun w(tag: String, msg: String?) {
        Log.w(tag, msg ?: "null")
    }

    @JvmStatic
    fun w(msg: String?) = w(TAG, msg)

    @JvmStatic
    fun i(tag: String, msg: String?) {
        Log.i(tag, msg ?: "null")
    }

    @JvmStatic
    fun kevin(obj: Any?) = i("kevin", obj.toString())

    /**
     * An error consumer for Rx subscriptions: logs the throwable.
     */
    @JvmStatic
    fun wsl(t: Throwable) {
        Log.e("wsl", t.toString(), t)
    }
}
