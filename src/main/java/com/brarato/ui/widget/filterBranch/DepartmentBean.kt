package com.brarato.ui.widget.filterBranch

import java.io.Serializable

/**
 * A department of the company tree, or at the last level an employee (ids starting with "U").
 * children are the entries of the next level under it (childs to older callers); the first child
 * of a level is its "不限" entry. reserve2 is the name shown for a pick.
 */
open class DepartmentBean(
    val id: String,
    val originId: String?,
    val parentId: String?,
    val name: String?,
    val leafFlag: Int?,
    val reserve1: String?,
    val reserve2: String,
    children: List<DepartmentBean>?
) : Serializable {

    val childs: List<DepartmentBean>? = children

    var selected: Boolean = false
}
