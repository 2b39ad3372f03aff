/*
 * Renders a tip text, the title, which may contain links, in one of two styles. One is full-width
 * with the layout's own padding and background; the other is inset by the element margin on a
 * rounded light-yellow background. The view's original padding and background are saved in a view
 * tag on first bind, so a recycled row can be restored when switching back to full-width. The
 * optional start drawable, text size, colour and background colour are applied afterwards, and
 * super.convert() runs last.
 */
package com.brarato.ui.form

import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.findColor
import com.brarato.ext.setDrawableStart
import com.brarato.form.model.Element

open class TipElement(
    tag: String = "",
) : Element<String>(tag) {
    init {
        layoutId = R.layout.element_tip
        decoration = false
    }

    /**
     * True keeps the layout's default padding and background; false switches to the inset style.
     */
    private var isOverScreen = true

    fun setOverScreen(isOverScreen: Boolean): TipElement {
        this.isOverScreen = isOverScreen;
        return this
    }

    private var textColor = R.color.tipText
    private var textSize: Float = 12f

    fun setTextColor(textColor: Int): TipElement {
        this.textColor = textColor
        return this
    }

    private var backgroundColor: Int? = null

    fun setBackgroundColor(backgroundColor: Int): TipElement {
        this.backgroundColor = backgroundColor
        return this
    }

    /**
     * Zero means no start drawable is set.
     */
    private var drawableStart: Int = 0

    fun setDrawableStart(drawableStart: Int): TipElement {
        this.drawableStart = drawableStart
        return this
    }

    /**
     * 设置文字大小
     *
     * @param textSize 文字大小
     * @return 扩展元素
     */
    fun setTextSize(textSize: Float): TipElement {
        this.textSize = textSize
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        val tipTxt = helper.itemView.findViewById<TextView>(R.id.tipTxt)
        if (helper.itemView.getTag(R.id.tipTxt) == null) {
            // Saved once per view as [left, top, right, bottom, background], before either style
            // changes them, so later binds restore the layout's own values.
            helper.itemView.setTag(R.id.tipTxt, listOf(helper.itemView.paddingLeft, helper.itemView.paddingTop, helper.itemView.paddingRight, helper.itemView.paddingBottom, tipTxt.background))
        }
        if (!isOverScreen) {
            val margin: Int = context.resources.getDimension(R.dimen.elementMargin).toInt()
            helper.itemView.setPadding(margin, margin, margin, margin)
            helper.itemView.findViewById<TextView>(R.id.tipTxt).setBackgroundResource(R.drawable.corner_4_solid_light_yellow)
        } else {
            val defaults = helper.itemView.getTag(R.id.tipTxt) as List<*>
            helper.itemView.setPadding(defaults[0] as Int, defaults[1] as Int, defaults[2] as Int, defaults[3] as Int)
            tipTxt.background = defaults[4] as Drawable?
        }
        helper.itemView.findViewById<TextView>(R.id.tipTxt).apply {
            if (this@TipElement.drawableStart != 0) {
                setDrawableStart(this@TipElement.drawableStart)
            }
            text = title
            textSize = this@TipElement.textSize
            setTextColor(findColor(this@TipElement.textColor))
            // Applied after the style branch, so a set colour overrides either background.
            this@TipElement.backgroundColor?.let { color ->
                setBackgroundColor(findColor(color))
            }
            // Needed so that link spans in the title respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        super.convert(helper)
    }

}
