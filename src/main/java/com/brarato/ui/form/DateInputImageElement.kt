/*
 * A form row that pairs a tappable date label with a numeric text field and an optional image
 * button, and stores both as one DateInputBean (date, input). Instances come from newInstance,
 * which sets a decimal keyboard and a converter that normalises typed text. Each bind in convert
 * rewires the views. Typing calls onValueChange through a text watcher, and leaving the field or
 * picking a date stores a bean through setValue, which notifies again. The picked date lives in
 * time and is reused as the date for every later bean built from the field.
 */
package com.brarato.ui.form

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.ext.afterTextChanged
import com.brarato.ext.findColor
import com.brarato.ext.format
import com.brarato.ext.formatAllNum
import com.brarato.ext.setDrawableNull
import com.brarato.ext.setVisible
import com.brarato.ext.toDate
import com.brarato.form.model.Element
import com.brarato.utils.DecimalFilter
import com.brarato.utils.SymbolFilter
import java.util.Calendar
import java.util.Date

/**
 * Every bean built from typed text goes through valueConverter, and only newInstance sets it, so
 * an instance made with the plain constructor throws on the first edit.
 */
class DateInputImageElement(tag: String = "") : Element<DateInputBean>(tag, 820338653) {
    private lateinit var valueConverter: (DateInputBean) -> DateInputBean
    private var hintText: String = "请输入"
    private var minDate: Date? = null
    private var maxDate: Date? = null
    /**
     * Starts as today's date and is replaced by each date picked, so it is both the picker's
     * initial day and the label's fallback text.
     */
    private var time: String = Date().format()
    private var inputType: Int = InputType.TYPE_CLASS_TEXT
    private var excludeEnable = false
    private var onValueChange: ((DateInputBean) -> Unit)? = null
    private var listener: (() -> Unit)? = null
    private var hiddenImage = true
    private var valueTxt: EditText? = null

    init {
        setLayoutId(R.layout.element_date_input_with_image)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.itemView.findViewById<TextView>(R.id.titleTxt).apply {
            text = title
            setVisible(title != null)
        }
        helper.itemView.findViewById<TextView>(R.id.dateTxt).apply {
            // Shows the stored bean's date when there is one, otherwise the current time string.
            text = if (value?.date == null) time else value?.date
            setTextColorRes(if (isDisabled) R.color.fontLight else R.color.fontDark)
            if (!isDisabled) {
                setOnClickListener { showDatePicker() }
            } else {
                setDrawableNull()
                setOnClickListener(null)
            }
        }
        helper.itemView.findViewById<EditText>(R.id.valueTxt).apply {
            (getTag(R.id.valueTxt) as? TextWatcher)?.let { removeTextChangedListener(it) }
            value?.input?.let {
                if (it.isNotEmpty())
                    // Only a non-empty input is written back. A value that does not parse as a
                    // float makes toFloatOrNull yield null, which clears the field.
                    setText(it.toFloatOrNull()?.formatAllNum())
            }
            hint = hintText
            inputType = this@DateInputImageElement.inputType
            isEnabled = !isDisabled
            filters = arrayOf(DecimalFilter(6, 2))
            setTextColorRes(if (!isDisabled) R.color.fontDark else R.color.fontLight)
            // The watcher is kept in the view tag so the next bind can find and detach it.
            setTag(R.id.valueTxt, afterTextChanged { onValueChange?.invoke(it.editValue) })
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) setValue(text.editValue)
            }

            if (excludeEnable)
                // This replaces the decimal filter rather than adding to it, so with excludeEnable
                // set the six-digit, two-decimal limit no longer applies.
                filters = arrayOf(SymbolFilter())
            valueTxt = this
        }
        helper.itemView.findViewById<ImageView>(R.id.valueImg).apply {
            setVisible(!hiddenImage)
            setOnClickListener {
                listener?.invoke()
            }
        }
    }


    private fun showDatePicker() {
        val calendar: Calendar = Calendar.getInstance()
        // Seeds the dialog with the last chosen date so it opens where the label points.
        calendar.time = time.toDate()
        val mDatePickerDialog = DatePickerDialog.newInstance(
                { _, year, month, dayOfMonth ->
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    time = calendar.time.format()
                    // Typed text is stored after passing through valueConverter; an empty field
                    // stays empty.
                    val typed = valueTxt?.text
                    // A non-empty field is rebuilt with the new date, so the bean keeps the typed
                    // amount paired with the new date.
                    setValue(if (typed.isNullOrEmpty()) DateInputBean(time, "") else typed.editValue)
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
        //如果最小时间大于最大时间，则最小时间设置为最大时间
        minDate?.let {
            var minDateTemp = it
            Calendar.getInstance().apply {
                // For example, a min of the 20th with a max of the 10th opens the picker with both
                // bounds on the 10th.
                maxDate?.let { max -> if (minDateTemp.time > max.time) minDateTemp = max }
                time = minDateTemp
                mDatePickerDialog.minDate = this
            }
        }
        maxDate?.let {
            Calendar.getInstance().apply {
                time = it
                mDatePickerDialog.maxDate = this
            }
        }

        mDatePickerDialog.accentColor = ThemeCache.primary
        mDatePickerDialog.setOkColor(ThemeCache.primary)
        mDatePickerDialog.setCancelColor(ThemeCache.primary)
        mDatePickerDialog.show((context as Activity).fragmentManager, "time")
    }

    fun setMinDate(minDate: Date) = apply {
        this.minDate = minDate
    }

    fun setMaxDate(maxDate: Date) = apply {
        this.maxDate = maxDate
    }

    /**
     * 图片是否隐藏，默认隐藏
     * [hiddenImage] true隐藏 false显示
     */
    fun setImageHidden(hiddenImage: Boolean) = apply {
        this.hiddenImage = hiddenImage
    }

    /**
     *  点击图片的callback
     *  [listener] callback
     */
    fun setImageClickListener(listener: () -> Unit) = apply {
        this.listener = listener
    }

    /**
     * 设置输入框提示内容，默认为"请输入"
     * [hintText] 提示内容
     */
    fun setHint(hintText: String) = apply {
        this.hintText = hintText
    }

    /**
     * 不包含特殊符号
     */
    fun setExcludeEnable(enable: Boolean) = apply {
        excludeEnable = enable
    }

    /**
     * Only non-null values are reported to onValueChange. Null is stored silently.
     */
    override fun setValue(value: DateInputBean?): Element<DateInputBean> {
        if (value != null) {
            onValueChange?.invoke(value)
        }
        return super.setValue(value)
    }

    /**
     * value变化的回调
     */
    fun onValueChange(onValueChange: (DateInputBean) -> Unit) = apply {
        this.onValueChange = onValueChange
    }

    /**
     * 将EditText的值转化为一个实体
     */
    private val Editable?.editValue: DateInputBean
        get() {
            // An empty field is treated as "0", so committing a cleared field stores zero rather
            // than an empty input.
            return if (isNullOrEmpty()) {
                valueConverter.invoke(DateInputBean(time, "0"))
            } else {
                valueConverter.invoke(DateInputBean(time, toString()))
            }
        }

    private fun setInputType(inputType: Int) = apply {
        this.inputType = inputType
    }

    /**
     * 实体转换器
     */
    private fun setValueConverter(converter: (DateInputBean) -> DateInputBean) = apply {
        this.valueConverter = converter
    }

    override fun clearFocus() {
        super.clearFocus()
        valueTxt?.clearFocus()
    }

    /**
     * 按颜色资源设置文字颜色
     */
    private fun TextView.setTextColorRes(colorRes: Int) {
        setTextColor(findColor(colorRes))
    }

    companion object {
        fun newInstance(tag: String): DateInputImageElement {
            return DateInputImageElement(tag)
                    .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    .setValueConverter {
                        // Examples: "" or "." become "0", "1,234.5" becomes "1234.5", and a null
                        // input stays null.
                        if (it.input?.isEmpty() == true || it.input == ".") {//只有"."
                            it.input = "0"
                        } else {
                            it.input = it.input?.replace(",", "")
                        }
                        it
                    }
        }
    }
}
