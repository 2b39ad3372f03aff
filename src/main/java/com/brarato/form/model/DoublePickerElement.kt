/*
 * Provides a form element that lets the user choose a pair of values from two linked lists in a
 * two-column picker dialog. Clicking the element builds a DoublePicker from string labels of the
 * stored left and right lists, preselects the current value, and keeps the dialog so later data
 * updates can be pushed into it. Picking a left item sets leftValue and calls the left-select
 * hook, where callers can load matching right data with setRightData. Confirming stores a
 * DoubleValue and fires the left-changed hook when the left part differs.
 */
package com.brarato.form.model

import com.brarato.base.widget.dialog.DoublePicker
import com.brarato.form.model.helpers.DoubleValue
import io.reactivex.functions.Consumer

class DoublePickerElement<Left, Right> private constructor(
    tag: String, leftData: List<Left>
) : BasePickerElement<DoubleValue<Left, Right>>(
    tag, 979470877
) {
    /**
     * Set from the left column while the dialog is open, or null when the picked label matches no
     * item; closing the dialog does not reset it.
     */
    var leftValue: Left? = null
    private var leftOptionToString: ((Left) -> String)? = null
    private var rightOptionToString: ((Right) -> String)? = null
    private var onLeftSelectMethod: ((DoublePickerElement<Left, Right>) -> Unit)? = null
    private var onLeftChangedMethod: ((Left) -> Unit)? = null
    private var mLeftData: ArrayList<Left> = ArrayList()
    private var mRightData: ArrayList<Right> = ArrayList()
    /**
     * Kept only to push data updates into an open dialog and to dismiss it in onDestroy; null
     * until the first click.
     */
    private var doublePicker: DoublePicker<String, String>? = null

    init {
        mLeftData.clear()
        mLeftData.addAll(leftData)
        onClick(Consumer { showDoublePicker() })
    }

    override fun setValue(value: DoubleValue<Left, Right>?): DoublePickerElement<Left, Right> {
        super.setValue(value)
        return this
    }

    fun setLeftData(leftData: List<Left>): DoublePickerElement<Left, Right> {
        mLeftData.clear()
        mLeftData.addAll(leftData)
        // Labels use the leftOptionToString set at this moment, falling back to toString.
        doublePicker?.setLeftData(convertToStringOptions(leftData, leftOptionToString))
        return this
    }

    fun setRightData(rightData: List<Right>): DoublePickerElement<Left, Right> {
        mRightData.clear()
        mRightData.addAll(rightData)
        doublePicker?.setRightData(
            convertToStringOptions(rightData, rightOptionToString), false
        )
        return this
    }

    fun setLeftOptionToString(leftOptionToString: (Left) -> String): DoublePickerElement<Left, Right> {
        this.leftOptionToString = leftOptionToString
        return this
    }

    fun setRightOptionToString(rightOptionToString: (Right) -> String): DoublePickerElement<Left, Right> {
        this.rightOptionToString = rightOptionToString
        doublePicker?.setRightData(
            convertToStringOptions(mRightData, rightOptionToString), false
        )
        return this
    }

    fun onLeftSelected(method: (DoublePickerElement<Left, Right>) -> Unit): DoublePickerElement<Left, Right> {
        onLeftSelectMethod = method
        return this
    }

    fun onLeftChanged(method: (Left) -> Unit): DoublePickerElement<Left, Right> {
        onLeftChangedMethod = method
        return this
    }

    private fun showDoublePicker() {
        val leftOptions: List<String> =
            convertToStringOptions(mLeftData, leftOptionToString)
        val rightOptions: List<String> =
            convertToStringOptions(mRightData, rightOptionToString)
        val picker = DoublePicker<String, String>(context).setData(leftOptions, rightOptions)
            .onLeftSelected { _, item ->
                val leftPosition = convertToStringOptions(mLeftData, leftOptionToString).indexOf(item)
                leftValue = if (leftPosition == -1) null else mLeftData[leftPosition]
                if (onLeftSelectMethod != null) {
                    onLeftSelectMethod!!.invoke(this)
                }
            }
        picker.showWithPosition { leftIndex, rightIndex ->
            this.onClickSureCallback(leftIndex, rightIndex)
        }
        // indexOf gives -1 for a stored item no longer in its list, and that -1 is passed to the
        // picker unchanged.
        if (value != null) {
            picker.setSelection(
                mLeftData.indexOf(value!!.l), mRightData.indexOf(
                    value!!.r
                )
            )
        } else {
            picker.setSelection(0, 0)
        }
        doublePicker = picker
    }

    private fun <T> convertToStringOptions(
        listObject: List<T>,
        convertString: ((T) -> String)?
    ): List<String> {
        // A null converter falls back to toString, so every item yields a label and the result
        // keeps the input's size and order.
        return listObject.map { convertString?.invoke(it) ?: it.toString() }
    }

    private fun onClickSureCallback(leftIndex: Int, rightIndex: Int) {
        // The confirmed indices are applied to the lists as they are now, so right data replaced
        // while the dialog is open decides which right item is stored.
        val leftV = mLeftData[leftIndex]
        // notify unless the same non-null left value is already selected
        if (value?.l == null || value?.l != leftV) {
            onLeftChangedMethod?.invoke(leftV)
        }
        // The hook above runs before this assignment, so it still sees the old pair through value.
        value = DoubleValue.fromLR(leftV, mRightData[rightIndex])
    }

    override fun onDestroy() {
        super.onDestroy()
        doublePicker?.dismiss()
    }

    companion object {

        fun <L, U> createInstance(
            tag: String,
            leftData: List<L>
        ): DoublePickerElement<L, U> {
            return DoublePickerElement(tag, leftData)
        }
    }
}
