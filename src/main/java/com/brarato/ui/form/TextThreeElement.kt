/*
 * Shows three texts side by side in a horizontal LinearLayout row: title, a middle text and value.
 * Padding, background, text colour, per-column weight and gravity are all configurable. The
 * setters only store settings, except setMidText(), which also calls reload(). convert() applies
 * every setting to the row's child TextViews in order.
 */
package com.brarato.ui.form

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.getDp
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element

class TextThreeElement(tag: String = ""):Element<String>(tag) {
    init {
        layoutId = R.layout.form_text_three_element
    }

    /**
     * Padding values are in dp, and convert() turns them into pixels with getDp().
     */
    private var paddingStart = 16
    private var paddingEnd = 16
    private var paddingTop: Int = 0
    private var paddingBottom: Int = 0

    private var backgroundRes: Int = R.color.white

    private var textColor = R.color.fontDark

    /**
     * Index i of weights and gravity applies to the i-th child TextView.
     */
    private var weights = arrayOf(1f, 1f, 1f)

    private var gravity = arrayOf(
        Gravity.START,
        Gravity.START,
        Gravity.START
    )

    fun padding(paddingStart: Int, paddingTop: Int, paddingEnd: Int, paddingBottom: Int): TextThreeElement {
        this.paddingStart = paddingStart
        this.paddingTop = paddingTop
        this.paddingEnd = paddingEnd
        this.paddingBottom = paddingBottom
        return this
    }

    private var midTxt: String? = null

    fun setTextColor(textColor: Int): TextThreeElement {
        this.textColor = textColor
        return this
    }

    fun setText(
        text1: String,
        text2: String,
        text3: String,
    ): TextThreeElement {
        title = text1
        midTxt = text2
        value = text3
        return this
    }

    fun setWeight(weight1: Float, weight2: Float, weight3: Float): TextThreeElement {
        weights = arrayOf(weight1, weight2, weight3)
        return this
    }

    fun setGravity(gravity1: Int, gravity2: Int, gravity3: Int): TextThreeElement {
        gravity = arrayOf(gravity1, gravity2, gravity3)
        return this
    }

    fun setMidText(midTxt: String): TextThreeElement {
        this.midTxt = midTxt
        reload()
        return this
    }

    fun setBackground(backgroundRes: Int): TextThreeElement {
        this.backgroundRes = backgroundRes
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // The item view must be a LinearLayout whose children are all TextViews. A fourth child
        // would run past the three-entry arrays.
        val layout = helper.itemView as LinearLayout

        // 设置背景颜色
        layout.setBackgroundResource(backgroundRes)

        // 设置内边距
        layout.setPadding(paddingStart.getDp(), paddingTop.getDp(), paddingEnd.getDp(), paddingBottom.getDp())

        // 获取子 TextView 并设置属性
        val texts = arrayOf(title, midTxt, value)
        for (i in 0 until layout.childCount) {
            val textView = layout.getChildAt(i) as TextView
            // The visibility of every column follows title alone: an empty or null title hides all
            // three, even when midTxt or value has text.
            textView.setVisible(!title.isNullOrEmpty())
            textView.setTxtColor(this.textColor)
            textView.setWeight(weights[i])
            textView.gravity = gravity[i]
            textView.text = texts[i]
        }
    }

    private fun TextView.setWeight(weight: Float) {
        // The child must already carry LinearLayout.LayoutParams. Reassigning them after the
        // change makes the layout pick up the new weight.
        val params = this.layoutParams as LinearLayout.LayoutParams
        params.weight = weight
        this.layoutParams = params
    }
}
