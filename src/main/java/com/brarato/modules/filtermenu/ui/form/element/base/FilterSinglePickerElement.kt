/*
 * Implements a filter row whose value is one option picked in a SinglePicker dialog, opened by
 * tapping the value text. convert draws the title and the current value and keeps the TextView.
 * showValue, resetChoice and setChoice later redraw through that TextView. Each change is stored
 * with setValueWithOutValueChange. When nothing is chosen, the row shows 不限.
 */
package com.brarato.modules.filtermenu.ui.form.element.base

import android.widget.TextView
import com.brarato.R
import com.brarato.base.widget.dialog.SinglePicker
import com.brarato.form.model.Element
import com.brarato.modules.filtermenu.data.bean.CityResponse
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A titled row whose value is picked from the options in a bottom picker.
 */
class FilterSinglePickerElement<T> private constructor(tag: String) : Element<T>(tag, 1907506979) {

    companion object {
        /**
         * This factory only builds elements over CityResponse, even though the class itself is
         * generic.
         */
        fun createInstance(tag: String): FilterSinglePickerElement<CityResponse> = FilterSinglePickerElement(tag)
    }

    private var titleName = ""
    private var options: List<T> = emptyList()
    private var optionToString: (T) -> String = { it.toString() }
    /**
     * Null until convert runs. Before that, value changes are stored but not shown.
     */
    private var valueTxt: TextView? = null

    init {
        setLayoutId(R.layout.view_filter_picker)
        setDecoration(false)
    }

    fun setTitleName(titleName: String): FilterSinglePickerElement<T> = apply { this.titleName = titleName }

    fun setOptions(options: List<T>): FilterSinglePickerElement<T> = apply { this.options = options }

    fun setOptionToString(optionToString: (T) -> String): FilterSinglePickerElement<T> = apply { this.optionToString = optionToString }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        helper.getView<TextView>(com.brarato.jinxiu.R.id.tv_title).apply {
            text = titleName
            paint.isFakeBoldText = true
        }
        valueTxt = helper.getView(R.id.tv_value)
        showValue()
        valueTxt?.setOnClickListener {
            // The picker lists the options as text in their current order, so the picked index
            // maps straight back to options[index]. The options must stay the same while the
            // picker is open.
            SinglePicker(context, options.map { optionToString(it) }).show { index, _ ->
                setValueWithOutValueChange(options[index])
                showValue()
            }
        }
    }

    private fun showValue() {
        // Shows the text form of the value, or 不限 when the value is null.
        valueTxt?.text = value?.let { optionToString(it) } ?: "不限"
    }

    fun resetChoice() {
        setValueWithOutValueChange(null)
        showValue()
    }

    /**
     * Picks the option equal to the given value; anything else clears the choice.
     */
    fun setChoice(choice: Any?) {
        // Matches with ==. An option that does not match, or null, clears the choice and shows 不限.
        setValueWithOutValueChange(options.firstOrNull { it == choice })
        showValue()
    }
}
