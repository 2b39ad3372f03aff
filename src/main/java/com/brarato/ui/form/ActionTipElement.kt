/*
 * Form row with a label, a value and a separate tip text that the caller can make clickable
 * through actionTip. On each bind, convert writes the title and value, gives the tip a stroked
 * shape background in the theme's primary color, and attaches a listener that passes this element
 * to the stored callback.
 */
package com.brarato.ui.form

import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.form.model.Element

/**
 * @description 操作并且提示信息
 */
class ActionTipElement(tag: String = "") : Element<String>(tag) {

    private var actionTip: ((ActionTipElement) -> Unit)? = null

    init {
        layoutId = R.layout.element_action_tip_text
    }

    /**
     * 设置点击回调
     */
    fun actionTip(action: (ActionTipElement) -> Unit): ActionTipElement {
        this.actionTip = action
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val nameTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val valueTxt = helper.itemView.findViewById<TextView>(R.id.actionTxt)
        val tipTxt = helper.itemView.findViewById<TextView>(R.id.actionTxt2)

        // 设置名称属性
        nameTxt?.apply {
            text = title
        }
        valueTxt?.apply {
            text = value
        }
        tipTxt.apply {
            // The drawable is built again on every bind, using whatever ThemeCache.primary holds
            // at that moment.
            background = ResourceUtil.createShapeDrawable(
                strokeWidth = 6f,
                strokeColor = ThemeCache.primary
            )
            // The listener is attached even with no callback set; a tap then does nothing because
            // actionTip is null.
            setOnClickListener { actionTip?.invoke(this@ActionTipElement) }
        }
    }

}
