/*
 * Binds a list of Radio items to a CustomRadioGroup in a form row and forwards each selection,
 * converted to a string, to the callback registered with action(). The group view is kept from the
 * latest convert() so that reset() can clear it later.
 */
package com.brarato.ui.form

import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.form.model.Element
import com.brarato.ui.widget.CustomRadioGroup
import com.brarato.ui.widget.Radio
import com.brarato.ui.widget.RadioSelectCallBack

class RadioGroupElement(
    tag: String = "",
) : Element<String>(tag) {
    init {
        layoutId = R.layout.element_radio_group
    }

    private var data: List<Radio>? = null
    private var action: ((RadioGroupElement, String) -> Unit)? = null
    private var customRadioGroup: CustomRadioGroup? = null

    fun action(action: (RadioGroupElement, String) -> Unit): RadioGroupElement {
        this.action = action
        return this
    }

    fun setData(data: List<Radio>): RadioGroupElement {
        this.data = data
        return this
    }

    fun reset(): RadioGroupElement {
        customRadioGroup?.reset()
        return this
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        // Kept from the latest bind. Until convert() runs there is no view, and reset() does
        // nothing.
        val customRadioGroupLocal = helper.itemView.findViewById<CustomRadioGroup>(R.id.customRadioGroup)
        customRadioGroup = customRadioGroupLocal
        // Without setData() the group is left unfilled and no selection callback is attached.
        data?.let { data2 ->
            customRadioGroupLocal?.setDate(data2)?.setSelectedCallback(RadioSelectCallBack { data2, t ->
                action?.invoke(this, t.toString())
            })
        }
    }
}
