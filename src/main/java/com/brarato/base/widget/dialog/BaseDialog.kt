/*
 * Base for dialogs using R.style.Dialog. After creation it makes the window full width with
 * wrapped height. It then applies the gravity, dim amount and animation that subclasses choose by
 * overriding the three hooks below.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.brarato.base.R

abstract class BaseDialog(context: Context) : AlertDialog(context, R.style.Dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWindow()
    }

    private fun setWindow() {
        // The edited attributes are assigned back to the window so they take effect.
        window?.attributes?.run {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = gravity()
            dimAmount = alpha()
            window?.attributes = this
            // -1 keeps the style's default animation.
            if (anim() != -1) {
                window?.setWindowAnimations(anim())
            }
        }
    }

    /**
     * 背景透明度
     */
    open fun alpha() = 0.5f

    /**
     * 对话框显示的位置
     */
    open fun gravity() = Gravity.CENTER

    /**
     * 对话框动画
     */
    open fun anim() = -1
}
