package com.brarato.service.entity.response

import java.io.Serializable

/**
 * A department (or, at the leaves, an employee) of one level of the company tree.
 */
class DepartLevel : Serializable {
    var id: Int = 0
    var name: String? = null
    var parentId: Int = 0
    var level: Int = 0
    var employeeId: Int = 0

    override fun toString(): String = name.orEmpty()
}
