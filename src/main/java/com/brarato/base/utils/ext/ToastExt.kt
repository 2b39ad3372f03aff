/*
 * Shows short coloured toasts across the top of the screen, pink for errors and green for
 * messages. Every show first cancels the toast held in the file-level field, so a new one replaces
 * the last instead of queuing behind it.
 */
package com.brarato.base.utils.ext

import android.app.Application
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.brarato.base.R
import com.brarato.base.context.AppProvider

private var toast: Toast? = null

private val context: Application by lazy {
    AppProvider.context
}

fun showError(msg: String) {
    // Empty strings return early without cancelling the current toast; the resource-id overloads
    // have no such check.
    if (msg.isEmpty()) {
        return
    }
    toast?.cancel()
    toast = showToast(msg, R.color.labelPink)
}

fun showError(@StringRes msg: Int) {
    toast?.cancel()
    val text = context.getString(msg)
    toast = showToast(text, R.color.labelPink)
}

fun showMsg(msg: String) {
    if (msg.isEmpty()) {
        return
    }
    toast?.cancel()
    toast = showToast(msg, R.color.labelGreen)
}

fun showMsg(@StringRes msg: Int) {
    toast?.cancel()
    val text = context.getString(msg)
    toast = showToast(text, R.color.labelGreen)
}

/**
 * Builds a band of white, centred text on the given colour inside a LinearLayout. It shows the
 * band for LENGTH_SHORT and returns the toast so callers can cancel it later.
 */
private fun showToast(msg: String, @ColorRes color: Int): Toast {
    val toastTv = TextView(context).apply {
        layoutParams = ViewGroup.LayoutParams(matchParent(), getDp(48))
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 16f
        setBackgroundColor(ContextCompat.getColor(context, color))
        text = msg
    }
    val viewGroup = LinearLayout(context)
    viewGroup.addView(toastTv)
    val toast = Toast(context)
    toast.duration = Toast.LENGTH_SHORT
    toast.view = viewGroup
    // FILL_HORIZONTAL with TOP at zero offset stretches the band across the full width at the very
    // top.
    toast.setGravity(Gravity.FILL_HORIZONTAL or Gravity.TOP or Gravity.CLIP_VERTICAL, 0, 0)
    toast.show()
    return toast
}

@JvmName("showMsgOf")
fun String.showMsg() = showMsg(this)

@JvmName("showErrorOf")
fun String.showError() = showError(this)
