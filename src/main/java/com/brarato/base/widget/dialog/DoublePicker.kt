/*
 * Bottom-sliding picker with two wheels. Lists and positions given before show() are kept in
 * fields and applied to the wheels in onCreate; later calls also update the wheels directly. The
 * left-selection callback receives the picker itself, so it can swap the right list with
 * setRightData. OK reports the chosen items to the show() listener and their positions to the
 * showWithPosition() listener, then dismisses.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache
import kotlinx.android.synthetic.main.dialog_picker_double.*

class DoublePicker<T, U>(context: Context) : BaseDialog(context) {
    private var data1: List<T> = ArrayList()
    private var data2: List<U> = ArrayList()
    private var listener: ((T, U) -> Unit)? = null
    private var leftListener: ((DoublePicker<T, U>, T) -> Unit)? = null
    private var positionListener: ((Int, Int) -> Unit)? = null
    private var selection1 = 0

    private var selection2 = 0

    override fun anim(): Int = R.style.AnimFromBottom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker_double)
        cancelBtn.setOnClickListener { dismiss() }
        okBtn.setOnClickListener { onOkClick() }
        okBtn.setTextColor(ThemeCache.primary)
        wheel1.data = data1
        wheel2.data = data2
        wheel1.setSelectedItemPosition(selection1)

        wheel2.setSelectedItemPosition(selection2)

        // Runs on each left-wheel change, passing this picker and the newly selected left item.
        wheel1.setOnItemSelectedListener { _, _, position ->
            leftListener?.invoke(this, data1[position])
        }
    }

    fun setData(data1: List<T>, data2: List<U>): DoublePicker<T, U> {
        this.data1 = data1
        this.data2 = data2
        return this
    }

    fun setLeftData(data1: List<T>) {
        this.data1 = data1
        // The safe call skips the wheel while the layout is not yet set; onCreate then applies the
        // stored list.
        wheel1?.data = data1
    }

    fun setRightData(data2: List<U>, resetPosition: Boolean = true) {
        this.data2 = data2
        wheel2?.data = data2
        // Returning the right wheel to position 0 stops an earlier index from carrying over into
        // the new list.
        if (resetPosition) {
            wheel2?.setSelectedItemPosition(0)
        }
    }

    fun onLeftSelected(leftListener: (DoublePicker<T, U>, T) -> Unit): DoublePicker<T, U> {
        this.leftListener = leftListener
        return this
    }

    fun setSelection(selection1: Int, selection2: Int): DoublePicker<T, U> {
        this.selection1 = selection1
        this.selection2 = selection2
        wheel1?.setSelectedItemPosition(selection1)
        wheel2?.setSelectedItemPosition(selection2)
        return this
    }

    private fun onOkClick() {
        // If either list is empty, nothing is reported, but the dialog still closes.
        if (data1.isNotEmpty() && data2.isNotEmpty()) {
            val item1 = data1[wheel1.currentItemPosition]
            val item2 = data2[wheel2.currentItemPosition]
            listener?.invoke(item1, item2)
            positionListener?.invoke(wheel1.currentItemPosition, wheel2.currentItemPosition)
        }
        dismiss()
    }

    fun show(listener: (T, U) -> Unit) {
        this.listener = listener
        super.show()
    }

    fun showWithPosition(listener: (Int, Int) -> Unit) {
        this.positionListener = listener
        super.show()
    }

    override fun gravity(): Int = Gravity.BOTTOM
}
