/*
 * Two EditText extensions show or hide the soft keyboard through InputMethodManager. A Window
 * extension infers keyboard visibility from changes in the decor view's visible height. Each
 * onKeyboardChange call adds another global layout listener, and it is never removed.
 */
@file:JvmName("KeyBoardUtilsKt")

package com.brarato.base.utils

import android.content.Context
import android.graphics.Rect
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 打开软键盘
 */
fun EditText.openKeyboard() {
    val inputMethodManager = context.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager
    inputMethodManager.showSoftInput(this, 0)
}

/**
 * 关闭软键盘
 */
fun EditText.closeKeyboard() {
    val inputMethodManager = context.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager

    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun Window.onKeyboardChange(listener: (show: Boolean) -> Unit) {
    var rootViewVisibleHeight = 0
    val r = Rect()

    decorView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
        // 获取当前根视图在屏幕上显示的大小
        decorView.getWindowVisibleDisplayFrame(r)
        val visibleHeight = r.height()
        // The first layout pass only records the baseline height and reports nothing.
        if (rootViewVisibleHeight == 0) {
            rootViewVisibleHeight = visibleHeight
            return@OnGlobalLayoutListener
        }

        // Example: baseline 1800 px, visible 1000 px, a drop of 800 > 200, so it reports shown and
        // the baseline becomes 1000. A later return to 1800 reports hidden. Changes of 200 px or
        // less report nothing and leave the baseline unchanged.
        if (rootViewVisibleHeight - visibleHeight > 200) {
            listener(true)
            rootViewVisibleHeight = visibleHeight
            return@OnGlobalLayoutListener
        }
        if (visibleHeight - rootViewVisibleHeight > 200) {
            listener(false)
            rootViewVisibleHeight = visibleHeight
            return@OnGlobalLayoutListener
        }
    })
}
