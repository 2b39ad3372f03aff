/*
 * Bottom-sliding picker with one wheel over a list fixed at construction. The index from
 * setSelection is only stored and applied when the dialog is first created, so it takes effect
 * only if set before the first show(). OK passes the wheel's index and item to the show() listener
 * and then always dismisses; an empty list reports nothing.
 */
package com.brarato.base.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.brarato.base.R
import com.brarato.base.cache.ThemeCache
import kotlinx.android.synthetic.main.dialog_picker_single.*

class SinglePicker<T>(context: Context, val data: List<T>) : BaseDialog(context) {
    private var listener: ((Int, T) -> Unit)? = null
    private var selection = 0

    override fun anim(): Int = R.style.AnimFromBottom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker_single)
        cancelBtn.setOnClickListener { dismiss() }
        okBtn.setOnClickListener { onOkClick() }
        okBtn.setTextColor(ThemeCache.primary)

        wheelView.data = data
        wheelView.setSelectedItemPosition(selection)
    }

    fun setSelection(index: Int): SinglePicker<T> {
        this.selection = index
        return this
    }

    fun show(listener: (Int, T) -> Unit) {
        this.listener = listener
        super.show()
    }

    private fun onOkClick() {
        if (data.isNotEmpty()) {
            val index = wheelView.currentItemPosition
            listener?.invoke(index, data[index])
        }
        dismiss()
    }

    override fun gravity(): Int = Gravity.BOTTOM
}
