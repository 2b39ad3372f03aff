/*
 * Shows three side-by-side wheel pickers in a bottom-anchored dialog, filled from the constructor
 * lists in onCreate. A selection change on the left or center wheel calls the registered listener
 * with the dialog itself. The caller can then swap the next wheel's data through setCenterData or
 * setRightData to make dependent columns. Confirm runs the callback given to show and dismisses,
 * while cancel only dismisses.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache
import kotlinx.android.synthetic.main.dialog_picker_treble.*

//三级联动选择器
class TreblePicker(context: Context,
                   private val initLeftData: List<String>,
                   private val initCenterData: List<String>,
                   private val initRightData: List<String>) : BaseDialog(context) {
    override fun anim(): Int {
        return R.style.AnimFromBottom
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    // These getters and setters, and the setXxxData methods, use the wheel views, so they need the
    // layout that onCreate sets, that is, a call after show().
    fun getSelectedLeftPosition(): Int {
        return leftPicker.currentItemPosition
    }

    fun setSelectedLeftPosition(position: Int) {
        leftPicker.setSelectedItemPosition(position)
    }

    fun getSelectedCenterPosition(): Int {
        return centerPicker.currentItemPosition
    }

    fun setSelectedCenterPosition(position: Int) {
        centerPicker.setSelectedItemPosition(position)
    }

    fun getSelectedRightPosition(): Int {
        return rightPicker.currentItemPosition
    }

    fun setSelectedRightPosition(position: Int) {
        rightPicker.setSelectedItemPosition(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker_treble)

        btnConfirm.setTextColor(ThemeCache.primary)
        btnConfirm.setOnClickListener {
            confirmListener?.invoke()
            dismiss()
        }

        btnCancel.setOnClickListener { dismiss() }

        leftPicker.data = initLeftData
        centerPicker.data = initCenterData
        rightPicker.data = initRightData

        leftPicker.setOnItemSelectedListener { _, _, i ->
            leftListener?.invoke(this, i)
        }

        // Only the left and center wheels report changes; the right wheel's choice is only read
        // through getSelectedRightPosition.
        centerPicker.setOnItemSelectedListener { _, _, i ->
            centerListener?.invoke(this, i)
        }
    }

    fun setLeftData(data: List<String>) {
        leftPicker.data = data
    }

    fun setCenterData(data: List<String>) {
        centerPicker.data = data
    }

    fun setRightData(data: List<String>) {
        rightPicker.data = data
    }

    private var confirmListener: (() -> Unit)? = null
    private var leftListener: ((TreblePicker, position: Int) -> Unit)? = null
    private var centerListener: ((TreblePicker, position: Int) -> Unit)? = null

    fun onLeftSelected(leftListener: (TreblePicker, position: Int) -> Unit): TreblePicker {
        this.leftListener = leftListener
        return this
    }

    fun onCenterSelected(centerListener: (TreblePicker, position: Int) -> Unit): TreblePicker {
        this.centerListener = centerListener
        return this
    }

    // The confirm callback takes no arguments, so it reads the chosen indices through the
    // get…Position methods.
    fun show(listener: () -> Unit) {
        this.confirmListener = listener
        show()
    }
}
