/*
 * Maps an employee element to a one-entry map from its tag to the employee id, or to null when
 * unset.
 */
package com.brarato.ui.form.create

import com.brarato.form.model.Element
import com.brarato.form.model.helpers.Convert
import com.brarato.service.entity.response.Employee

object EmployeeIdMap : Convert<Element<Employee>,HashMap<String,Any?>>{
    override fun apply(element: Element<Employee>): HashMap<String, Any?> {
        return hashMapOf(element.tag to element.value?.employeeId)
    }
}
