/*
 * Offers a form element that picks one value from an option list through a single-column picker
 * dialog. A click on an enabled element turns the options into labels with optionToString,
 * preselects the current value and stores the chosen option. The same label function drives the
 * displayed text.
 */
package com.brarato.form.model

import com.brarato.base.utils.ext.showError
import com.brarato.base.widget.dialog.SinglePicker
import io.reactivex.functions.Consumer

class PickerElement<T : Any?>(tag: String) : BasePickerElement<T>(
    tag, 559137390
) {

    private var mOptions: List<T>? = null
    private var optionToString: ((T) -> String)? = null
    private var singlePicker: SinglePicker<String>? = null

    init {
        onClick(Consumer{
            if (isDisabled) {
                return@Consumer
            }
            this@PickerElement.showPicker()
        })
    }

    fun setOptions(options: List<T>?): PickerElement<T> {
        mOptions = options
        return this
    }

    fun setOptionToString(optionToString: (T) -> String): PickerElement<T> {
        this.optionToString = optionToString
        return this
    }

    private fun showPicker() {
        // Null options show an error instead of a dialog, but a missing label function fails an
        // assertion, so setOptionToString must come before the first click.
        if (mOptions == null) {
            showError("无选项")
            return
        }
        if (optionToString == null) {
            throw AssertionError("optionToString must not be null, tag:$tag")
        }
        // The local copy lets the compiler smart-cast the list to non-null.
        @Suppress("NAME_SHADOWING") val mOptions = mOptions
        if (mOptions != null) {
            val options = mOptions.map { optionToString!!(it) }
            val selected = if (value == null) -1 else mOptions.indexOf(value!!)
            val picker = SinglePicker(context, options).setSelection(
                selected
            )
            picker.show { index, _ -> value = mOptions[index] }
            singlePicker = picker
        }
    }

    /**
     * A custom displayValue wins over optionToString only when a value and a label function both
     * exist; otherwise the base text is used.
     */
    override fun getDisplayValue(): String {
        return if (value == null || optionToString == null) {
            super.getDisplayValue()
        } else if (displayValue != null) {
            displayValue!!.apply(value!!)
        } else {
            optionToString!!(value!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        singlePicker?.dismiss()
    }

    companion object {
        @JvmStatic
        fun <S:Any?> createInstance(tag: String): PickerElement<S> {
            return PickerElement(tag)
        }
    }
}
