/*
 * Builds a bottom PopupWindow of tappable rows for a bill: edit (when canEdit), change the payment
 * date, void (when canVoid) and cancel. show() dims the host Activity window to half alpha, stores
 * the listener and anchors the popup at the bottom of the decor view. The dismiss listener set in
 * init restores full alpha. Each action row calls its listener method and then dismisses, so the
 * alpha reset follows every choice.
 */
package com.brarato.modules.billcenter.ui.pop

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.getDp
import com.brarato.base.utils.ext.matchParent
import com.brarato.base.utils.ext.wrapContent
import com.brarato.ext.findColor

/**
 * 账单列表更多
 */
class MoreMenu(val context: Context, private val canVoid: Boolean, private val canEdit: Boolean) : PopupWindow(context) {

    private var listener: OnMenuClickListener? = null

    init {
        width = matchParent()
        height = wrapContent()
        // The rows are built here while listener is still null; the click lambdas read it at tap
        // time, after show() has set it.
        contentView = onCreate()
        animationStyle = R.style.AnimFromBottom
        setBackgroundDrawable(ColorDrawable(findColor(R.color.background)))
        isOutsideTouchable = true
        isFocusable = true
        isTouchable = true
        setOnDismissListener { setBackgroundAlpha(1f) }
    }


    private fun onCreate(): View {
        val view = LinearLayout(context)
        view.orientation = LinearLayout.VERTICAL
        if (canEdit) {
            // Rows are white with a small top margin, so the popup's background colour shows
            // between them as a thin separator; toInt() truncates the margin, which can drop it to
            // zero.
            getTextView("编辑账单", getDp(0.5f).toInt()).also {
                it.setOnClickListener { listener?.editBill(); dismiss() }
                view.addView(it)
            }
        }
        getTextView("修改应支付日", getDp(0.5f).toInt()).also {
            it.setOnClickListener { listener?.changeDate();dismiss() }
            view.addView(it)
        }

        if (canVoid) {
            getTextView("账单作废", getDp(0.5f).toInt()).also {
                it.setOnClickListener { listener?.voidBill();dismiss() }
                view.addView(it)
            }
        }

        // The cancel row gets a larger gap and a dark text colour to set it apart from the
        // actions.
        getTextView("取消", getDp(10), findColor(R.color.fontDark)).also {
            it.setOnClickListener { dismiss() }
            view.addView(it)
        }
        return view
    }

    private fun getTextView(
        text: String,
        marginTop: Int,
        color: Int = ThemeCache.primary
    ): TextView {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(matchParent(), wrapContent())
                .apply {
                    setMargins(0, marginTop, 0, 0)
                }
            textSize = 16f
            setTextColor(color)
            this.text = text
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            setPadding(0, getDp(16), 0, getDp(16))
        }
    }

    fun show(listener: OnMenuClickListener) {
        setBackgroundAlpha(0.5f)
        this.listener = listener
        // Outside an Activity nothing is shown and no dimming happens, yet the listener is still
        // stored.
        if (context is Activity) {
            showAtLocation(
                context.window.decorView,
                Gravity.BOTTOM,
                0, 0
            )
        }
    }

    private fun setBackgroundAlpha(bgAlpha: Float) {
        if (context is Activity) {
            val lp = (context as Activity).window.attributes
            lp.alpha = bgAlpha
            (context as Activity).window.attributes = lp
        }
    }

    interface OnMenuClickListener {
        fun changeDate()
        fun voidBill()
        fun editBill()
    }

}
