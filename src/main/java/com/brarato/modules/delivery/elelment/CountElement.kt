/*
 * Shows a titled counter row. The count lives in cnt and in the element's value, and setValue
 * keeps the two in step. convert binds the row from cnt, each button tap passes the new count back
 * through setValue, and a tap on the title goes to the onEdit callback.
 */
package com.brarato.modules.delivery.elelment

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ResourceUtil
import com.brarato.ext.findColor
import com.brarato.ext.setTintColor
import com.brarato.form.model.Element

/**
 * 数量选择
 */
class CountElement : Element<Int>("", -3917043) {

    private var cnt: Int = 0
    private var onEdit: ((ele: CountElement) -> Unit)? = null

    init {
        layoutId = R.layout.element_count
    }

    /**
     * Stores the title-tap callback and returns the element, so it can be chained right after
     * construction.
     */
    fun onEdit(block: (ele: CountElement) -> Unit): CountElement {
        this.onEdit = block
        return this
    }

    override fun setValue(value: Int?): Element<Int> {
        // A null value is stored as a count of 0.
        this.cnt = value ?: 0
        return super.setValue(value)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val nameTxt = helper.itemView.findViewById<TextView>(R.id.nameTxt)
        val cntTxt = helper.itemView.findViewById<TextView>(R.id.cntTxt)
        val addBtn = helper.itemView.findViewById<ImageView>(R.id.addBtn)
        val delBtn = helper.itemView.findViewById<ImageView>(R.id.delBtn)
        val colors = ResourceUtil.getSelectedEnabledColor(
            ThemeCache.primary,
            findColor(R.color.fontLight)
        )
        // The remove button gets a state-based tint, so its color follows the isEnabled flag set
        // from the count below.
        delBtn.imageTintList = colors
        addBtn.setTintColor()

        nameTxt.text = title

        cntTxt.text = cnt.toString()
        delBtn.isEnabled = cnt != 0

        delBtn.setOnClickListener {
            // Together with the remove button being disabled at 0, this keeps the count from going
            // below zero.
            if (cnt > 0) {
                cnt--
                setValue(cnt)
            }

        }
        addBtn.setOnClickListener {
            cnt++
            setValue(cnt)
        }

        nameTxt.setOnClickListener {
            onEdit?.invoke(this)
        }

    }
}
