/*
 * Renders a titled single-line input row and converts its text into a typed value of T, with
 * factories for text, float, int and phone fields. Each factory fixes the input type and the
 * converter that getEditValue applies to the raw text, so instances should be built through them.
 * convert rebinds a possibly recycled XEditText: it detaches the previous watcher, restores text
 * and enabled state, then attaches paste, typing and focus listeners. Typing and pasting report
 * through onValueChange, and paste or focus loss stores the value with setValue, which reports it
 * again. Optional input filters and a tip icon for disabled rows are set up at the end of each
 * bind.
 */
package com.brarato.ui.form

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.base.utils.ext.setCursorThemeColor
import com.brarato.base.widget.dialog.TipDialog
import com.brarato.ext.afterTextChanged
import com.brarato.ext.formatNum
import com.brarato.ext.setPaddingRight
import com.brarato.ext.setTxtColor
import com.brarato.ext.setVisible
import com.brarato.form.model.Element
import com.brarato.ui.widget.XEditText
import com.brarato.utils.DecimalFilter
import com.brarato.utils.SymbolFilter

class InputElement<T>(tag: String = "") : Element<T>(tag, -512148494) {
    init {
        setLayoutId(R.layout.element_input)
    }

    private var valueTxt: EditText? = null
    private var mHintText: String? = "请输入"
    private var tip: String? = null
    /**
     * Set only by setValueConverter; as a lateinit it must be assigned before the first bind or
     * edit.
     */
    private lateinit var valueConverter: (String?) -> T
    private var excludeEnable = false
    private var maxSizeEnable = false
    private var inputType = InputType.TYPE_CLASS_TEXT
    private var integerMax = 6//整数最多位数
    private var decimalMax = 2//小数最多位数
    private var onValueChange: ((T) -> Unit)? = null

    /**
     * A field counts as decimal only when inputType equals the exact combined class-and-flag value
     * that float sets.
     */
    private fun isFloat(): Boolean = inputType == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)

    fun setHint(hintText: String): InputElement<T> {
        mHintText = hintText
        return this
    }

    fun showTip(tip: String): InputElement<T> {
        this.tip = tip
        return this
    }

    /**
     * 是否过滤特殊符号
     */
    fun setExcludeEnable(enable: Boolean): InputElement<T> {
        excludeEnable = enable
        return this
    }

    fun setMaxSizeEnable(enable: Boolean, integerMax: Int = 6, decimalMax: Int = 2): InputElement<T> {
        this.maxSizeEnable = enable
        this.integerMax = integerMax
        this.decimalMax = decimalMax
        return this
    }

    private fun setInputType(inputType: Int): InputElement<T> {
        this.inputType = inputType
        return this
    }

    private fun setValueConverter(converter: (String?) -> T): InputElement<T> {
        valueConverter = converter
        return this
    }

    fun onValueChange(onValueChange: (T) -> Unit): InputElement<T> {
        this.onValueChange = onValueChange
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleTxt = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        titleTxt.text = title

        val valueTxt = helper.itemView.findViewById<XEditText>(R.id.valueTxt)
        valueTxt.setCursorThemeColor()
        (valueTxt.getTag(R.id.valueTxt) as? TextWatcher)?.let { valueTxt.removeTextChangedListener(it) }
        if (isFloat()) {
            valueTxt.setText(value?.formatNum())
        } else {
            valueTxt.setText(value?.toString())
        }
        valueTxt.hint = mHintText
        valueTxt.inputType = inputType
        valueTxt.isEnabled = !isDisabled
        valueTxt.setTxtColor(if (isDisabled) R.color.fontLight else R.color.fontDark)

        // A paste reports the converted text and then commits it; since setValue also calls
        // onValueChange for non-null values, a non-null paste reaches the callback twice from this
        // listener.
        valueTxt.onPaste {
            val editValue = getEditValue(valueTxt.text)
            onValueChange?.invoke(editValue)
            setValue(editValue)
        }
        valueTxt.setTag(R.id.valueTxt, valueTxt.afterTextChanged {
            onValueChange?.invoke(getEditValue(it))
        })


        valueTxt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val editValue = getEditValue(valueTxt.text)
                setValue(editValue)
            }
        }

        // Each of these blocks assigns a whole new filters array rather than appending to the
        // existing one.
        if (excludeEnable) {
            valueTxt.filters = arrayOf(SymbolFilter())
        }

        // DecimalFilter receives the integer and decimal digit limits, 6 and 2 unless
        // setMaxSizeEnable was given others.
        if (maxSizeEnable) {
            valueTxt.filters = arrayOf(DecimalFilter(integerMax, decimalMax))
        }

        val tipIcon = helper.itemView.findViewById<ImageView>(R.id.tipIcon)
        // The tip icon shows only for a disabled row with a non-empty tip, and while it shows the
        // field's right padding drops from 16 to 0 so the icon takes that space.
        tipIcon.setVisible(!tip.isNullOrEmpty() && isDisabled)
        //特殊场景 有其他图标
        val paddingRight = if (tipIcon.visibility == View.VISIBLE) 0 else 16
        valueTxt.setPaddingRight(paddingRight)

        tipIcon.setOnClickListener {
            TipDialog(context).showTip("提示", tip!!)
        }
        this.valueTxt = valueTxt

    }

    /**
     * Null text is passed on as null, so each converter decides what empty input means, for
     * example null for float and int.
     */
    private fun getEditValue(it: Editable?): T {
        return valueConverter(it?.toString())
    }

    override fun clearFocus() {
        super.clearFocus()
        valueTxt?.clearFocus()
    }

    /**
     * Non-null values are reported before the base class stores them, so focus loss and paste both
     * end in a callback with the committed value.
     */
    override fun setValue(value: T?): Element<T> {
        if (value != null) onValueChange?.invoke(value)
        return super.setValue(value)
    }


    companion object {
        fun text(tag: String = ""): InputElement<String> {
            return InputElement<String>(tag)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setValueConverter(::textConverter)

        }

        /**
         * Worked cases: null or "" gives null, "." gives 0f, "1,234.5" becomes 1234.5f after
         * commas are removed, and "-" throws NumberFormatException inside toFloat and gives null.
         */
        fun float(tag: String = ""): InputElement<Float?> {
            return InputElement<Float?>(tag)
                .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .setValueConverter { s ->
                    when {
                        s.isNullOrEmpty() -> null
                        s == "." -> 0f
                        else -> {
                            try {
                                s.replace(",", "").toFloat()
                            } catch (e: NumberFormatException) {
                                null
                            }
                        }
                    }
                }
        }

        /**
         * toIntOrNull yields null for null, empty or non-numeric text and for values beyond Int
         * range, for example "99999999999".
         */
        fun int(tag: String = ""): InputElement<Int?> {
            return InputElement<Int?>(tag)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setValueConverter { s -> s?.toIntOrNull() }
        }

        fun phone(tag: String = ""): InputElement<String> {
            return InputElement<String>(tag)
                .setInputType(InputType.TYPE_CLASS_PHONE)
                .setValueConverter(::phoneConverter)

        }
    }

}
