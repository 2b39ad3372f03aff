/*
 * Renders a bold section title with an optional theme-coloured sub text that runs subAction when
 * tapped. The constructor's title serves as both the element tag and the displayed title.
 */
package com.brarato.ui.form

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.setVisible
import com.brarato.form.model.Element

class TitleElement(
    title: String,
) : Element<String>(title) {
    private var subText: String? = null
    private var subAction: (() -> Unit)? = null

    init {
        layoutId = R.layout.form_element_title
        decoration = false
        this.title = title
    }

    fun setSubText(subText: String): TitleElement {
        this.subText = subText
        return this
    }

    fun setOnSubAction(subAction: () -> Unit): TitleElement {
        this.subAction = subAction
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.form_title).also {
            it.text = title
            with(it.paint) {
                isFakeBoldText = true
            }
        }
        // The sub text is hidden when it is null or empty. Its click listener is attached either
        // way and does nothing without setOnSubAction().
        helper.getView<TextView>(R.id.form_sub).also {
            it.setOnClickListener {
                subAction?.invoke()
            }
            it.setVisible(!TextUtils.isEmpty(subText))
            it.text = this@TitleElement.subText
            it.setTextColor(ThemeCache.primary)
        }
    }
}
