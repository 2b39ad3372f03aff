/*
 * Holds a form value made of three linked choices and edits it through a three-column TreblePicker
 * dialog. Left options are copied in at construction, while center and right options are set
 * directly or rebuilt by two callbacks that map a chosen left item to center items and a chosen
 * center item to right items. Each column is shown as strings through an optional converter. A
 * click builds and shows a picker and preselects the current value. Confirming writes a
 * TripleValue only when all three columns resolve to an item.
 */
package com.brarato.form.model

import com.brarato.base.widget.dialog.TreblePicker
import com.brarato.form.model.helpers.TripleValue
import io.reactivex.functions.Consumer

class TreblePickerElement<Left, Center, Right> private constructor(
        tag: String,
        leftData: List<Left>) : BasePickerElement<TripleValue<Left, Center, Right>>(tag, 1478454394) {


    /**
     * The most recently shown picker, null until the first click; the data setters push refreshed
     * options into it and onDestroy dismisses it.
     */
    private var treblePicker: TreblePicker? = null
  

    private val mLeftData: MutableList<Left> = arrayListOf()
    private val mCenterData: MutableList<Center> = arrayListOf()
    private val mRightData: MutableList<Right> = arrayListOf()
    private var leftOptionToString: ((Left) -> String)? = null
    private var centerOptionToString: ((Center) -> String)? = null
    private var rightOptionToString: ((Right) -> String)? = null

    private var onLeftSelectMethod: ((Left) -> List<Center>)? = null

    private var onCenterSelectMethod: ((Center) -> List<Right>)? = null


    /**
     * leftData is copied into the element's own list, and each click opens a new picker built from
     * the current lists.
     */
    init {
        mLeftData.clear()
        mLeftData.addAll(leftData)
        this.onClick(Consumer {
            showTriplePicker()
        })
    }


    /**
     * A null or empty list leaves the center column empty; an open picker gets the new strings at
     * once.
     */
    fun setCenterData(centerData: List<Center>?): TreblePickerElement<Left, Center, Right> {
        mCenterData.clear()
        if (!centerData.isNullOrEmpty()) {
            mCenterData.addAll(centerData)
        }
        treblePicker?.setCenterData(convertToStringOptions(mCenterData, centerOptionToString))
        return this
    }

    /**
     * Follows the same rule as setCenterData, for the right column.
     */
    fun setRightData(rightData: List<Right>?): TreblePickerElement<Left, Center, Right> {
        mRightData.clear()
        if (!rightData.isNullOrEmpty()) {
            mRightData.addAll(rightData)
        }
        treblePicker?.setRightData(convertToStringOptions(mRightData, rightOptionToString))
        return this
    }


    fun setLeftOptionToString(leftOptionToString: ((Left) -> String)): TreblePickerElement<Left, Center, Right> {
        this.leftOptionToString = leftOptionToString
        return this
    }

    fun setCenterOptionToString(centerOptionToString: ((Center) -> String)): TreblePickerElement<Left, Center, Right> {
        this.centerOptionToString = centerOptionToString
        return this
    }

    /**
     * Besides storing the converter, this re-renders the right column of an already open picker.
     */
    fun setRightOptionToString(rightOptionToString: ((Right) -> String)): TreblePickerElement<Left, Center, Right> {
        this.rightOptionToString = rightOptionToString
        treblePicker?.setRightData(convertToStringOptions(mRightData, rightOptionToString))
        return this
    }

    /**
     * Without this callback, choosing a left item leaves the center column as it was.
     */
    fun onSetCenterValueByLeftSelected(method: (Left) -> List<Center>): TreblePickerElement<Left, Center, Right> {
        this.onLeftSelectMethod = method
        return this
    }

    fun onSetRightValueByCenterSelected(method: (Center) -> List<Right>): TreblePickerElement<Left, Center, Right> {
        this.onCenterSelectMethod = method
        return this
    }


    // Falls back to toString() when no converter is set
    private fun <T> convertToStringOptions(listObject: List<T>, convertString: ((T) -> String)?): List<String> {
        return listObject.map { o ->
            var result: String? = null
            if (null != convertString) result = convertString(o)
            if (result == null) result = o.toString()
            result
        }
    }


    private fun showTriplePicker() {
        val leftOptions = convertToStringOptions(mLeftData, leftOptionToString)
        val centerOptions = convertToStringOptions(mCenterData, centerOptionToString)
        val rightOptions = convertToStringOptions(mRightData, rightOptionToString)
        val picker = TreblePicker(context, leftOptions, centerOptions, rightOptions)
                .onLeftSelected { _: TreblePicker, i: Int ->
                    val o = mLeftData[i]
                    // Picking a left item reloads the center options, then the right options from
                    // the first new center item; an empty center list clears the right options.
                    onLeftSelectMethod?.let { setCenterData(it(o)) }
                    onCenterSelectMethod?.let { setRightData(if (mCenterData.isEmpty()) null else it(mCenterData.first())) }
                }
                .onCenterSelected { _: TreblePicker, i: Int ->
                    val o = mCenterData[i]
                    onCenterSelectMethod?.let { setRightData(it(o)) }
                }
        picker.show {
            onClickSureCallback(picker)
        }
        // Preselection matches items with equals through indexOf, so a left value found at index 2
        // selects left row 2, and a column whose item is not found keeps the picker's own
        // position. With no value, only the left column is set, to row 0.
        value?.let { triple ->
            var position = mLeftData.indexOf(triple.l)
            if (-1 != position) {
                picker.setSelectedLeftPosition(position)
            }
            position = mCenterData.indexOf(triple.c)
            if (-1 != position) {
                picker.setSelectedCenterPosition(position)
            }
            position = mRightData.indexOf(triple.r)
            if (-1 != position) {
                picker.setSelectedRightPosition(position)
            }
        } ?: run {
            picker.setSelectedLeftPosition(0)
        }
        // Stored after showing so setCenterData, setRightData and onDestroy act on this dialog.
        treblePicker = picker
    }


    /**
     * The value is replaced only when every column has an in-range selection; for example, an
     * empty right column gives null and the previous value stays.
     */
    internal fun onClickSureCallback(picker: TreblePicker) {
        val leftValue = leftValue(picker)
        leftValue?.let {
            val centerValue = centerValue(picker)
            centerValue?.let {
                val rightValue = rightValue(picker)
                rightValue?.let {
                    value = TripleValue.fromLCR(leftValue, centerValue, rightValue)
                }
            }
        }
    }

    /**
     * Bounds guard: with 3 items, position 3 or -1 returns null instead of throwing.
     */
    private fun leftValue(picker: TreblePicker): Left? {
        val selectedPosition = picker.getSelectedLeftPosition()
        if (!mLeftData.isNullOrEmpty() && mLeftData.size > selectedPosition && selectedPosition >= 0) {
            return mLeftData[selectedPosition]
        }
        return null
    }

    private fun centerValue(picker: TreblePicker): Center? {
        val selectedPosition = picker.getSelectedCenterPosition()
        if (!mCenterData.isNullOrEmpty() && mCenterData.size > selectedPosition && selectedPosition >= 0) {
            return mCenterData[selectedPosition]
        }
        return null
    }

    private fun rightValue(picker: TreblePicker): Right? {
        val selectedPosition = picker.getSelectedRightPosition()
        if (!mRightData.isNullOrEmpty() && mRightData.size > selectedPosition && selectedPosition >= 0) {
            return mRightData[selectedPosition]
        }
        return null
    }

    /**
     * Dismisses any open dialog so it does not outlive the element.
     */
    override fun onDestroy() {
        super.onDestroy()
        treblePicker?.dismiss()
    }

    companion object {

        /**
         * C and R do not occur in the parameters, so callers must pass them as explicit type
         * arguments.
         */
        fun <L, C, R> createInstance(tag: String, leftData: List<L>): TreblePickerElement<L, C, R> {
            return TreblePickerElement(tag, leftData)
        }
    }

}
