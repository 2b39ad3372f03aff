/*
 * Form row showing a label and a value text, where tapping the value runs a callback supplied by
 * the caller. Each setter returns the same instance, so a row can be set up in one chain, e.g.
 * ActionElement("city").setHint("…").action { … }. The stored settings are applied each time
 * convert binds the row to a view holder.
 */
package com.brarato.ui.form

import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.ext.findColor
import com.brarato.form.model.Element

class ActionElement(tag: String = "") : Element<String>(tag, 524361670) {

    private var action: ((ActionElement) -> Unit)? = null
    private var hint: CharSequence? = null
    /**
     * Both sizes go to TextView.textSize, which reads them as scaled pixels; each defaults to 14.
     */
    private var nameSize: Float = 14f
    private var valueSize: Float = 14f
    /**
     * These hold color resource ids, not color values; convert turns them into colors through
     * findColor at bind time.
     */
    private var nameColor = R.color.fontDark
    private var valueColor = R.color.fontDark
    @DrawableRes
    private var drawableStart: Int = 0
    @DrawableRes
    private var drawableEnd: Int = R.drawable.ic_right

    init {
        layoutId = R.layout.element_action_text
    }

    fun setSize(nameSize: Float, valueSize: Float): ActionElement {
        this.nameSize = nameSize
        this.valueSize = valueSize
        return this
    }

    fun setColor(@ColorRes nameColor: Int, @ColorRes valueColor: Int): ActionElement {
        this.nameColor = nameColor
        this.valueColor = valueColor
        return this
    }

    fun setHint(hint: CharSequence): ActionElement {
        this.hint = hint
        return this
    }

    fun drawableEnd(@DrawableRes drawable: Int): ActionElement {
        this.drawableEnd = drawable
        return this
    }

    fun drawableStart(@DrawableRes drawable: Int): ActionElement {
        this.drawableStart = drawable
        return this
    }

    fun action(action: (ActionElement) -> Unit): ActionElement {
        this.action = action
        return this
    }

    /**
     * Sets every view property it touches on every bind, including the click listener, so a reused
     * holder keeps nothing from a row bound before.
     */
    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val nameTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val valueTxt = helper.itemView.findViewById<TextView>(R.id.actionTxt)

        // 设置名称属性
        nameTxt?.text = title
        // This block calls the TextView directly, so the layout must contain titleTxt.
        nameTxt.apply {
            textSize = nameSize
            setTextColor(nameColor.findColor())
            // Only the start slot gets an icon, and a drawableStart of 0 leaves the label without
            // one.
            setCompoundDrawablesWithIntrinsicBounds(drawableStart, 0, 0, 0)
        }

        // 设置值属性
        valueTxt.run {
            hint = this@ActionElement.hint
            text = value
            textSize = valueSize

            // A disabled element gets the light color and loses its end drawable, and any click
            // listener from an earlier bind is cleared.
            if (isDisabled) {
                setTextColor(R.color.fontLight.findColor())
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                setOnClickListener(null)
            } else {
                setTextColor(valueColor.findColor())
                setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableEnd, 0)
                // The callback receives this element and reads action when the tap happens, so a
                // callback set after binding still takes effect.
                setOnClickListener { action?.invoke(this@ActionElement) }
            }
        }
    }
}
