/*
 * Shows the chosen employee's name in a title and action row. When enabled, tapping it opens a
 * Flutter employee picker seeded with the current id. The returned id is matched against the
 * employees list, and the match becomes the new value.
 */
package com.brarato.modules.contract_tenant.element

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.brarato.R
import com.brarato.common.UserManager
import com.brarato.ext.findColor
import com.brarato.ext.setDrawableEnd
import com.brarato.ext.setDrawableNull
import com.brarato.ff.Page
import com.brarato.ff.startFlutter
import com.brarato.form.model.Element
import com.brarato.service.entity.response.Employee

/**
 * 选择员工
 */
class EmployeeElement(tag: String = "") : Element<Employee>(tag) {
    /**
     * Picker results are resolved only against this list.
     */
    val employees: List<Employee> = UserManager.getInstance().employees

    init {
        setLayoutId(R.layout.element_action_text)
    }

    override fun convert(helper: BaseViewHolder) {
        super.convert(helper)
        val titleView = helper.itemView.findViewById<TextView>(R.id.titleTxt)
        val actionView = helper.itemView.findViewById<TextView>(R.id.actionTxt)
        titleView?.text = getTitle()
        actionView?.text = value?.userName
        // Disabled rows show light text with no arrow, and no click handler is set here.
        if (isDisabled()) {
            actionView.setTextColor(findColor(R.color.fontLight))
            actionView.setDrawableNull()
        } else {
            actionView.setTextColor(findColor(R.color.fontDark))
            actionView.setDrawableEnd(R.drawable.ic_right)
            actionView.setOnClickListener {
                this@EmployeeElement.chooseEmployee()
            }
        }
    }

    private fun chooseEmployee() {
        val activity = this.context as? FragmentActivity ?: return
        val value = this.value
        // With no current selection, the picker receives "0".
        val employeeId = value?.employeeId ?: 0
        activity.startFlutter(Page.EmployeePicker, "id" to "$employeeId") {
            val id = (it?.get("id") as? String)
            // Ids are compared as strings. A missing or unknown id finds no match, so value
            // becomes null and the selection clears.
            val employee = employees.firstOrNull { it.employeeId.toString() == id }
            this.value = employee
        }
    }
}
