package com.brarato.ui.form

import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brarato.R
import com.brarato.ext.keepDecimal
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A row of three columns whose last one is an input: the title, a middle text and the value,
 * after an optional icon. A typed value is stored at once (and reported through valueChange);
 * instances come from the factories, which set how text becomes a value.
 */
class EditThreeElement<T> private constructor(
    tag: String,
    private val inputType: Int,
    private val toValue: (String) -> T?,
    private val toText: (T?) -> String
) : Element<T>(tag, 744230186) {

    private var valueImgId = 0
    private var midText: String? = null

    init {
        layoutId = R.layout.element_edit_three
    }

    fun setValueImgId(id: Int): EditThreeElement<T> {
        valueImgId = id
        reload()
        return this
    }

    fun setMidText(midText: String): EditThreeElement<T> {
        this.midText = midText
        reload()
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(R.id.titleTxt).text = title
        helper.getView<TextView>(R.id.midTxt).text = midText
        val valueImg = helper.getView<ImageView>(R.id.valueImg)
        valueImg.setVisible(valueImgId != 0)
        if (valueImgId != 0) valueImg.setImageResource(valueImgId)

        val valueEdt = helper.getView<EditText>(R.id.valueEdt)
        valueEdt.inputType = inputType
        valueEdt.isEnabled = !isDisabled
        valueEdt.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)
        if (inputType and InputType.TYPE_NUMBER_FLAG_DECIMAL != 0) valueEdt.keepDecimal(2)
        valueEdt.bindText(toText(value)) { text -> updateValue(toValue(text), false) }
    }

    companion object {
        /** An amount; empty text is null. */
        fun eFloat(tag: String): EditThreeElement<Float> = EditThreeElement(
            tag,
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
            { it.amount() },
            { it.editText() }
        )
    }
}
