package com.brarato.service.entity.response

import com.brarato.ui.widget.filterBranch.DepartmentBean

/**
 * A department (or, at the leaves, an employee) of one level of the company tree, as the branch
 * picker reads it (DepartmentBean: string ids, an employee's starting with "U"), with its level
 * and, for an employee, the employee's id.
 */
class DepartLevel : DepartmentBean("", null, null, null, null, null, "", null) {
    var level: Int = 0
    var employeeId: Int = 0

    override fun toString(): String = name.orEmpty()
}
