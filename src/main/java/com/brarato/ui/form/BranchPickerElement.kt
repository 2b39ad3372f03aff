/*
 * Picker element holding a DepartmentBean. It shows the bean's reserve2 text and sends its id
 * under the element's tag, or null when nothing is picked.
 */
package com.brarato.ui.form

import com.brarato.form.model.BasePickerElement
import com.brarato.ui.widget.BranchDialog
import com.brarato.ui.widget.BranchFilterView
import com.brarato.ui.widget.filterBranch.DepartmentBean

/**
 * A department (部门) picked from the company's department tree in the branch dialog. It sends the
 * department's id under the tag.
 */
class BranchPickerElement private constructor(tag: String) :
    BasePickerElement<DepartmentBean>(tag, -1283742009) {

    private var dialog: BranchDialog? = null

    init {
        setDisplayValue { it.reserve2 }
        setValueToServer { e -> hashMapOf(e.tag to e.value?.id) }
        onClick { if (!isDisabled) showDialog() }
    }

    private fun showDialog() {
        // The dialog's confirm stores the bean as given, so a null bean clears the value.
        val d = BranchDialog(context, object : BranchFilterView.OnSureCallBack {
            override fun onSure(bean: DepartmentBean?) {
                value = bean
            }
        })
        d.show()
        // The current value is handed to the dialog after show, so it opens with that department.
        d.setValue(value)
        dialog = d
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any open dialog is dismissed with the element.
        dialog?.dismiss()
    }

    companion object {
        fun createInstance(tag: String): BranchPickerElement = BranchPickerElement(tag)
    }
}
