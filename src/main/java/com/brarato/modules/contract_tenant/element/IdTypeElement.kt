/*
 * Form element that holds an identity-document type id and lets the user pick it from the locally
 * stored IdCardTypeData rows, sorted by idcardTypeId. setValue keeps the stored value and the
 * private index into the sorted options in step, and convert shows the option at that index.
 * Locking greys the text, removes the arrow icon and leaves no click handler attached.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.ext.findColor
import com.brarato.ext.onClick
import com.brarato.ext.setDrawableEnd
import com.brarato.form.helper.Form
import com.brarato.form.model.Element
import com.brarato.form.rule.Rule
import com.brarato.service.entity.litepal.IdCardTypeData
import org.litepal.LitePal

class IdTypeElement(initValue: Int = 1) : Element<Int>(KEY) {

    companion object {

        const val KEY = "idType"

        operator fun get(form: Form): IdTypeElement? =
            form.getElementByTag(KEY) as? IdTypeElement
    }

    /**
     * Loaded on first use, which already happens in the init block through setValue. Ids are
     * strings, so the sort is lexical, e.g. "10" comes before "2".
     */
    private val options by lazy {
        LitePal.findAll(IdCardTypeData::class.java).sortedBy { it.idcardTypeId }
    }

    private var index: Int = 0

    init {
        layoutId = R.layout.element_action_text
        setValue(initValue)
        title = "证件类型"
        requiredTitle = true
        addRule(Rule.required("请选择证件类型"))
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        titleTxt.text = title

        val actionTxt = helper.itemView.findViewById<TextView>(R.id.actionTxt)
        actionTxt.text = options.getOrNull(index)?.name

        val textColor = if (isDisabled) R.color.fontLight else R.color.fontDark
        val icon = if (isDisabled) 0 else R.drawable.ic_right

        actionTxt.setTextColor(findColor(textColor))
        actionTxt.setDrawableEnd(icon)

        if (isDisabled) return
        actionTxt.onClick { showPicker() }
    }

    override fun setValue(value: Int?): Element<Int> {
        // Gives -1 when no option matches, e.g. a null value becomes "null". convert then shows no
        // text because getOrNull returns null.
        index = options.indexOfFirst { it.idcardTypeId == value.toString() }
        return super.setValue(value)
    }

    private fun showPicker() {
        SinglePicker(context, options)
            .setSelection(index)
            .show { pos, item ->
                index = pos
                setValue(item.idcardTypeId.toInt())
            }
    }

    fun lock(lock: Boolean) {
        disable(lock)
        reload()
    }
}
