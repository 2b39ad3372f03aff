/*
 * Renders a titled, unit-suffixed editable row of a form list and keeps its typed value in step
 * with the element. Setup is chained through the setters and the float factory, which supplies the
 * input type and the string-to-T converter that getEditValue relies on, so a converter must be set
 * before convert runs. Each bind in convert rewires a possibly recycled EditText: it removes the
 * old watcher, restores text and state, then attaches new listeners. Typing reports through
 * mOnValueChange, while losing focus commits the value with setValue, which also reports it.
 */
package com.brarato.ui.form

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.afterTextChanged
import com.brarato.ext.findColor
import com.brarato.ext.formatAllNum
import com.brarato.ext.keepDecimal
import com.brarato.form.model.Element
import com.brarato.utils.DecimalFilter

/**
 * 带单位的列表输入框
 */
class InputApprovalElement<T>(tag: String = "") : Element<T>(tag, 304289327) {
    init {
        setLayoutId(R.layout.element_input_approval)
    }

    private var mValueTxt: EditText? = null
    /**
     * Only assigned by setValueConverter, and reading it before then throws because it is
     * lateinit, so instances should come from a factory such as float.
     */
    private lateinit var mValueConverter: (String) -> T
    private var mMaxLength: Int = 0
    private var inputType = InputType.TYPE_CLASS_TEXT
    private var mOnValueChange: ((T) -> Unit)? = null
    private var mUnitText: String? = "元"
    private var mHintText: String? = "请输入"

    fun setMaxLength(maxLength: Int): InputApprovalElement<T> {
        mMaxLength = maxLength
        return this
    }

    fun setUnit(unitText: String): InputApprovalElement<T> {
        mUnitText = unitText
        return this
    }

    fun setHint(hintText: String): InputApprovalElement<T> {
        mHintText = hintText
        return this
    }


    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)

        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        titleTxt.text = title

        val unitTxt = helper.itemView.findViewById<TextView>(R.id.unitTxt)
        unitTxt.text = mUnitText

        val valueTxt = helper.itemView.findViewById<EditText>(R.id.valueTxt)
        (valueTxt.getTag(R.id.valueTxt) as? TextWatcher)?.let { valueTxt.removeTextChangedListener(it) }
        // Decimal fields show the value through formatAllNum, other types use plain toString, and
        // a null value clears the text.
        if (inputType == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL) && value != null) {
            valueTxt.setText(value?.formatAllNum())
        } else {
            valueTxt.setText(value?.toString())
        }
        valueTxt.hint = mHintText
        valueTxt.inputType = inputType
        valueTxt.isEnabled = !isDisabled
        valueTxt.setTextColor(if (isDisabled) findColor(R.color.fontLight) else ThemeCache.primary)
        unitTxt.setTextColorRes(if (!isDisabled) R.color.fontDark else R.color.fontLight)

        valueTxt.setTag(R.id.valueTxt, valueTxt.afterTextChanged {
            mOnValueChange?.invoke(getEditValue(it))
        })

        // Losing focus commits the converted text with setValue, which in turn calls
        // mOnValueChange once more.
        valueTxt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val editValue = getEditValue(valueTxt.text)
                setValue(editValue)
            }
        }

        // A positive mMaxLength installs DecimalFilter with two decimal places, in the argument
        // position that InputElement fills with its integer-digit limit; zero or less applies
        // keepDecimal(2) instead.
        if (mMaxLength > 0) {
            valueTxt.filters = arrayOf(DecimalFilter(mMaxLength, 2))
        } else {
            valueTxt.keepDecimal(2)
        }


        // Kept so clearFocus can reach the field from the most recent bind.
        mValueTxt = valueTxt

    }

    /**
     * Empty text becomes "0" only when isNumber matches one of the two single flags; with the
     * combined flags that float sets it becomes "", which that converter turns into 0f.
     */
    private fun getEditValue(it: Editable?): T {
        return if (it == null || it.isEmpty()) {
            mValueConverter(if (isNumber()) "0" else "")
        } else {
            mValueConverter(it.toString())
        }
    }


    private fun setInputType(inputType: Int): InputApprovalElement<T> {
        this.inputType = inputType
        return this
    }

    private fun setValueConverter(converter: (String) -> T): InputApprovalElement<T> {
        mValueConverter = converter
        return this
    }

    fun onValueChange(onValueChange: (T) -> Unit): InputApprovalElement<T> {
        mOnValueChange = onValueChange
        return this
    }

    private fun isNumber(): Boolean {
        return inputType == InputType.TYPE_CLASS_NUMBER
                || inputType == InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    private fun TextView.setTextColorRes(res: Int) {
        setTextColor(findColor(res))
    }

    override fun clearFocus() {
        super.clearFocus()
        // Clearing focus from a focused field runs the focus listener set in convert, so the
        // current text is committed through setValue.
        mValueTxt?.clearFocus()
    }

    /**
     * Non-null values are reported to mOnValueChange before the base class stores them; null is
     * stored without a callback.
     */
    override fun setValue(value: T?): Element<T> {
        if (value != null) mOnValueChange?.invoke(value)
        return super.setValue(value)
    }


    companion object {


        fun float(tag: String = ""): InputApprovalElement<Float> {
            return InputApprovalElement<Float>(tag)
                .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setValueConverter { s ->
                    when {
                        // Worked cases: "" and "." give 0f, "1,234.5" drops the comma and gives
                        // 1234.5f, and text that still fails to parse, such as "-", gives 0f.
                        s.isEmpty() -> 0f
                        s == "." -> 0f
                        else -> {
                            s.replace(",", "").toFloatOrNull() ?: 0f
                        }
                    }
                }
        }
    }
}
